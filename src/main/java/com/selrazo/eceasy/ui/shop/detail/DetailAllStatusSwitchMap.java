/*
 * Declares a final class with an empty body and no members.
 */
package com.selrazo.eceasy.ui.shop.detail;

public final class DetailAllStatusSwitchMap {
}
