/*
 * Colors keyword occurrences inside a string by attaching spans to a SpannableString. The two
 * highlight methods build one ForegroundColorSpan from a color resource and pass a single keyword
 * to applySpans. applySpans asks TextIndexFinder for the match positions and sets each given span
 * over each one.
 */
package com.library.base.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;

public class HighlightUtils {
    public static SpannableString highlightText(Context context, String text, String keyword,
                                                int colorId) {
        return highlightTextWithColor(context, text, keyword, colorId, false);
    }

    public static SpannableString highlightTextWithColor(Context context, String text, String keyword,
                                                         int colorId, boolean onlyFirst) {
        SpannableString spannableString = new SpannableString(text);
        String[] searches = {keyword};
        ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(colorId));
        applySpans(spannableString, text, searches, onlyFirst, new Object[]{span});
        return spannableString;
    }

    public static SpannableString applySpans(SpannableString spannable, String text, String[] highlights,
                                             boolean highlightFirstOnly, Object[] spans) {
        // A null or empty highlights array leaves the spannable untouched and returns it as
        // passed.
        int numberOfHighlights = highlights == null ? 0 : highlights.length;
        if (numberOfHighlights > 0) {
            for (int i = 0; i < numberOfHighlights; i++) {
                String highlight = highlights[i];
                int searchLength = highlight.length();
                SparseIntArray indexes = TextIndexFinder.indexesOf(text, highlight);
                int numberOfLocations = indexes == null ? 0 : indexes.size();
                if (numberOfLocations > 0) {
                    for (int j = 0; j < numberOfLocations; j++) {
                        // Ranges are [location, location + keyword length): if indexes holds
                        // starts 0 and 3 for "ab" in "abcab", the spans cover 0–2 and 3–5.
                        int location = indexes.valueAt(j);

                        for (Object span : spans) {
                            // A span object can cover only one range of a Spannable, so every
                            // match after the first gets a CharacterStyle.wrap copy; reusing the
                            // original would move it instead of adding a second highlight.
                            spannable.setSpan(
                                    (i > 0 || j > 0) && span instanceof CharacterStyle
                                            ? CharacterStyle.wrap((CharacterStyle) span) : span,
                                    location,
                                    location + searchLength,
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                            );
                        }
                        // Stops after the first location of the current keyword only; later
                        // keywords still get their own first match.
                        if (highlightFirstOnly) {
                            break;
                        }
                    }
                }
            }
        }
        return spannable;
    }
}
