/*
 * Holds the look of the tabs, read once from the BaseTabLayout attributes into final fields when
 * the object is constructed. newTab builds each tab as a centred, single-line TextView that is cut
 * off with an ellipsis at the end. apply recolours every child of the tab container whenever the
 * selection changes. drawIndicator paints a bar under one tab. The container handed to apply is
 * expected to hold only the TextViews made by newTab, because every child is cast to TextView.
 */
package com.library.base.widget.tablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.library.base.R;

/**
 * Look of the tabs shared by CommonTabLayout and SlidingTabLayout (attrs of BaseTabLayout):
 * tab text colours, text size, the indicator under the selected tab and the tab padding.
 */
final class TabStyle {
    final int tabPadding;
    private final int selectColor;
    private final int unselectColor;
    private final float textSize;
    private final int indicatorHeight;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    TabStyle(Context context, AttributeSet attrs) {
        // Defaults are given in dp and converted to pixels with density. For example, at density 2
        // the text size is 30px, the indicator is 4px and the padding is 24px.
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BaseTabLayout);
        selectColor = ta.getColor(R.styleable.BaseTabLayout_tl_textSelectColor,
                ContextCompat.getColor(context, R.color.base_widgets_tab_selected));
        unselectColor = ta.getColor(R.styleable.BaseTabLayout_tl_textUnselectColor,
                ContextCompat.getColor(context, R.color.base_widgets_tab_unselected));
        textSize = ta.getDimension(R.styleable.BaseTabLayout_tl_textsize, 15 * density);
        // The indicator colour falls back to the already resolved selectColor, so this line must
        // stay after selectColor is read.
        indicatorPaint.setColor(ta.getColor(R.styleable.BaseTabLayout_tl_indicator_color, selectColor));
        // The (int) casts truncate. At density 1.5 the indicator is 3px and the padding is 18px.
        indicatorHeight = ta.getDimensionPixelSize(R.styleable.BaseTabLayout_tl_indicator_height, (int) (2 * density));
        tabPadding = ta.getDimensionPixelSize(R.styleable.BaseTabLayout_tl_tab_padding, (int) (12 * density));
        // The TypedArray must be recycled only after the last read, because it cannot be used
        // afterwards.
        ta.recycle();
    }

    TextView newTab(Context context, CharSequence title) {
        TextView tab = new TextView(context);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setEllipsize(TextUtils.TruncateAt.END);
        // textSize is already in pixels from getDimension, so it is applied in PX. Using SP here
        // would scale it a second time.
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tab.setText(title);
        return tab;
    }

    /** Colours the tabs of container: the one at current in the selected colour and bold. */
    void apply(ViewGroup container, int current) {
        // An out-of-range current, such as -1, leaves every tab in the unselected colour and
        // normal weight. A child that is not a TextView throws ClassCastException.
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView tab = (TextView) container.getChildAt(i);
            tab.setTextColor(i == current ? selectColor : unselectColor);
            tab.setTypeface(Typeface.DEFAULT, i == current ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /** Draws the indicator, as wide as the tab's text, at the bottom under the tab. */
    void drawIndicator(Canvas canvas, TextView tab, int offsetX, int bottom) {
        // The bar is as wide as the measured text but capped at the tab width, so an ellipsized
        // long title cannot push it past the tab. The tab's own paint is used, so the measurement
        // follows its current weight.
        float width = Math.min(tab.getPaint().measureText(tab.getText().toString()), tab.getWidth());
        // The bar is centred in the tab. For example, 80px of text in a 120px tab gives left =
        // offsetX + tab.getLeft() + 20.
        float left = offsetX + tab.getLeft() + (tab.getWidth() - width) / 2;
        // The bar fills the band from bottom - indicatorHeight down to bottom.
        canvas.drawRect(left, bottom - indicatorHeight, left + width, bottom, indicatorPaint);
    }
}
