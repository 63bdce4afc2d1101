/*
 * Declares a final class that has no fields, methods or behavior.
 */
package com.selrazo.eceasy.ui.main.massage;

public final class MassageLoadStatusSwitchMap {

}
