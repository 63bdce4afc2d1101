/*
 * A horizontal LinearLayout whose tabs are TextViews made by TabStyle, one per TabEntity. The tabs
 * share the width equally. currentTab is the only selection state. Taps and setCurrentTab update
 * it, and TabStyle restyles the tabs and draws the indicator under the selected one in
 * dispatchDraw.
 */
package com.library.base.widget.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row of equally wide tabs from setTabData. A tap selects the tab and tells the
 * OnTabSelectListener; setCurrentTab moves the selection without telling it (callers use it to
 * follow their pager).
 */
public class CommonTabLayout extends LinearLayout {
    private final TabStyle style;
    private int currentTab;
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Clears the no-draw flag a LinearLayout has by default.
        setWillNotDraw(false);
        style = new TabStyle(context, attrs);
    }

    public void setTabData(ArrayList<TabEntity> tabEntities) {
        removeAllViews();
        for (int i = 0; i < tabEntities.size(); i++) {
            TextView tab = style.newTab(getContext(), tabEntities.get(i).getTabTitle());
            final int position = i;
            tab.setOnClickListener(v -> onTabClick(position));
            // Width 0 with weight 1 makes every tab an equal share of the row, however long its
            // title.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // A selection past the new tab count falls back to the first tab, so one that was on tab 2
        // of 3 moves to 0 when only two tabs remain.
        if (currentTab >= tabEntities.size()) {
            currentTab = 0;
        }
        setCurrentTab(currentTab);
    }

    private void onTabClick(int position) {
        // Tapping the selected tab calls only onTabReselect, and the selection is not restyled.
        if (position == currentTab) {
            if (listener != null) listener.onTabReselect(position);
        } else {
            setCurrentTab(position);
            if (listener != null) listener.onTabSelect(position);
        }
    }

    /**
     * Sets the index as given and restyles the tabs through TabStyle, then redraws so the
     * indicator moves.
     */
    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        style.apply(this, currentTab);
        invalidate();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // No indicator is drawn while the index has no tab, such as before setTabData or with an
        // empty list.
        if (currentTab < getChildCount()) {
            style.drawIndicator(canvas, (TextView) getChildAt(currentTab), 0, getHeight());
        }
    }
}
