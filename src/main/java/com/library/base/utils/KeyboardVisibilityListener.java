/*
 * Detects the soft keyboard opening and closing from layout changes of a content view and notifies
 * registered callbacks. Construction registers the object as a global-layout listener. Each layout
 * pass compares the root view height with the visible window frame, and the keyboardShowing flag
 * makes each callback fire once per transition rather than on every pass.
 */
package com.library.base.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final List<KeyboardCallback> listeners = new LinkedList<>();
    private       Context                context;
    private       View                   contentView;
    private       boolean                keyboardShowing;

    public KeyboardVisibilityListener(View contentView) {
        this(contentView, false);
        // Assigned after the listener is registered; onGlobalLayout reads it for dipToPx, so it
        // must be set before the first layout pass.
        this.context = contentView.getContext();
    }

    private static float dipToPx(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    private KeyboardVisibilityListener(View contentView, boolean keyboardShowing) {
        this.contentView = contentView;
        this.keyboardShowing = keyboardShowing;
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addListener(KeyboardCallback callback) {
        listeners.add(callback);
    }

    public void removeListener(KeyboardCallback callback) {
        if (callback != null) listeners.remove(callback);
    }

    private void notifyKeyboardShown(int delta) {
        for (KeyboardCallback cb : listeners) {
            if (cb != null) {
                cb.onKeyboardShown(delta);
            }
        }
    }

    private void notifyKeyboardHidden() {
        for (KeyboardCallback cb : listeners) {
            if (cb != null) {
                cb.onKeyboardHidden();
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // The delta counts everything outside the visible frame, including the keyboard and any
        // system bars. At density 3 the 200dp threshold is 600px, so a root of 2400 and a visible
        // height of 1500 give 900, which counts as shown.
        int heightDelta = contentView.getRootView().getHeight() - (r.bottom - r.top);
        if (!keyboardShowing && heightDelta > dipToPx(context, 200)) {
            keyboardShowing = true;
            notifyKeyboardShown(heightDelta);
            return;
        }

        // A delta of exactly 200dp leaves the state unchanged in either direction.
        if (keyboardShowing && heightDelta < dipToPx(context, 200)) {
            keyboardShowing = false;
            notifyKeyboardHidden();
        }
    }

    public static abstract class KeyboardCallback {
        /**
         * 键盘被弹出的时候回调
         * @param keyboardHeight 键盘的高度
         */
        public void onKeyboardShown(int keyboardHeight) { }

        public void onKeyboardHidden() { }
    }
}
