/*
 * Declares a final class with no members; it holds no state.
 */
package com.selrazo.eceasy.ui.shop;

public final class ShopNoNetSuccessStatusMap {
}
