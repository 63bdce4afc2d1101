/*
 * Declares a final class with an empty body and no members.
 */
package com.selrazo.eceasy.ui.search;

public final class SearchLoadStatusSwitchMap {}
