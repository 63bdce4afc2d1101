/*
 * Formats doubles as decimal strings with DecimalFormat and parses strings leniently, turning
 * null, empty or unparseable input into 0.
 */
package com.library.base.utils;

import java.text.DecimalFormat;

public class NumberFormatUtils {

    public static String formatOneDecimal(double number) {
        // Always shows one decimal and at least one integer digit: 2 gives "2.0" and 3.14159 gives
        // "3.1"; separators follow the default locale.
        DecimalFormat decimalFormat = new DecimalFormat("##0.0");
        return decimalFormat.format(number);
    }

    public static String formatTwoDecimals(double number) {
        // Drops trailing zeros: 2.5 stays "2.5" and 2.0 becomes "2".
        DecimalFormat decimalFormat = new DecimalFormat("##0.##");
        return decimalFormat.format(number);
    }

    public static String formatString(String string) {
        return formatTwoDecimals(parseDoubleSafe(string));
    }

    public static double parseDoubleSafe(String string) {
        double doub = 0;
        if (string != null && string.length() > 0) {
            try {
                doub = Double.parseDouble(string);
            } catch (NumberFormatException ignored) {

            }
        }
        return doub;
    }
}
