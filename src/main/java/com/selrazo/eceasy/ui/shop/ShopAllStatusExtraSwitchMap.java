/*
 * Declares a final class that has no fields, methods or behavior.
 */
package com.selrazo.eceasy.ui.shop;

public final class ShopAllStatusExtraSwitchMap {
}
