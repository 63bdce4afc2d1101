/*
 * Declares an empty final class with no fields or methods.
 */
package com.selrazo.eceasy.ui.shop;

public final class ShopAllStatusSwitchMap {

}
