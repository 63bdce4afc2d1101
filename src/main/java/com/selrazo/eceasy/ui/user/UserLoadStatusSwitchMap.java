/*
 * Declares a final class that has no fields, methods or behavior.
 */
package com.selrazo.eceasy.ui.user;

public final class UserLoadStatusSwitchMap {
}
