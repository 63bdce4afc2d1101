// Stand-in for the Places SDK's AutocompletePrediction, not the real library: the style given is applied to the part
// that matched the query, as the real SDK does.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import java.util.Locale;

public final class AutocompletePrediction {
    private final String placeId, primary, secondary, query;

    public AutocompletePrediction(String placeId, String primary, String secondary, String query) {
        this.placeId = placeId; this.primary = primary; this.secondary = secondary; this.query = query;
    }

    public String getPlaceId() { return placeId; }

    public SpannableString getPrimaryText(CharacterStyle style) { return styled(primary, style); }

    public SpannableString getSecondaryText(CharacterStyle style) { return styled(secondary, style); }

    public SpannableString getFullText(CharacterStyle style) { return styled(primary + ", " + secondary, style); }

    private SpannableString styled(String text, CharacterStyle style) {
        SpannableString s = new SpannableString(text);
        int at = query.isEmpty() ? -1 : text.toLowerCase(Locale.ROOT).indexOf(query.toLowerCase(Locale.ROOT));
        if (style != null && at >= 0) s.setSpan(CharacterStyle.wrap(style), at, at + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }
}
