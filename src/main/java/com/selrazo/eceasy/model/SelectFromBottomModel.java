package com.selrazo.eceasy.model;

import android.view.Gravity;

/**
 * A row of the bottom selection dialog: an icon (-1 for none), the text, its gravity and text colour
 * resource (0 keeps the row's default colour).
 */
public class SelectFromBottomModel {
    private int iconRes;
    private String text;
    private int gravity = Gravity.START | Gravity.CENTER_VERTICAL;
    private int colorRes;

    public SelectFromBottomModel(int iconRes, String text) {
        this.iconRes = iconRes;
        this.text = text;
    }

    public SelectFromBottomModel(int iconRes, String text, int gravity, int colorRes) {
        this(iconRes, text);
        this.gravity = gravity;
        this.colorRes = colorRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getText() {
        return text;
    }

    public int getGravity() {
        return gravity;
    }

    public int getColorRes() {
        return colorRes;
    }
}
