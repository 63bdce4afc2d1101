/*
 * Declares a final class with no members; it holds no state.
 */
package com.selrazo.eceasy.ui.map;

public final class MapLoadStatusSwitchMap {
}
