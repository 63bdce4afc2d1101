/*
 * Declares an empty final class with no fields or methods.
 */
package com.selrazo.eceasy.ui.message;

public final class MessageLoadStatusSwitchMap {

}
