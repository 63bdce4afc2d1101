/*
 * Foreground color span that draws text in its color's red, green and blue with a separate alpha
 * fraction. The alpha travels through a Parcel right after the color that the parent span writes.
 */
package com.library.base.utils;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

public class AlphaForegroundColorSpan extends ForegroundColorSpan {

    private float alpha;

    /**
     * Reads the parent's color before the alpha float, in the order writeToParcel writes them;
     * changing the order on either side would misread both values.
     */
    protected AlphaForegroundColorSpan(Parcel src) {
        super(src);
        alpha = src.readFloat();
    }

    private int computeAlphaColor() {
        int originColor = getForegroundColor();
        // Expects alpha as a fraction: 0.5 gives (int)127.5 = 127, because the cast truncates
        // rather than rounds.
        int ALPHA = (int) (alpha * 255);//范围在 0 ~ 255
        return Color.argb(ALPHA, Color.red(originColor), Color.green(originColor), Color.blue(originColor));
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(computeAlphaColor());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(alpha);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AlphaForegroundColorSpan> CREATOR = new Parcelable.Creator<AlphaForegroundColorSpan>() {
        public AlphaForegroundColorSpan createFromParcel(Parcel source) {
            return new AlphaForegroundColorSpan(source);
        }

        public AlphaForegroundColorSpan[] newArray(int size) {
            return new AlphaForegroundColorSpan[size];
        }
    };
}
