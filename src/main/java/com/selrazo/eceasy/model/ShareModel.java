/*
 * Declares an empty model with no fields or methods, so binding JSON to it keeps no data.
 */
package com.selrazo.eceasy.model;

public class ShareModel {
}
