/*
 * Shows a short, centered toast built from a custom layout, keeping at most one on screen at a
 * time. Callers may be on any thread: the main thread calls showToast directly, and other threads
 * post the text as a Message to messageHandler on the main looper. showToast cancels the previous
 * toast and its pending dismissal, then schedules dismissRunnable to cancel the new one after one
 * second through the shared static toast field.
 */
package com.library.base.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.library.base.R;
import com.library.base.app.AppGlobals;

/**
 * 自定义的toast工具
 */

public class ToastUtils {

    private static Context getAppContext() {
        return AppGlobals.getContext();
    }
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The toast now on screen, or null; each showToast replaces it and dismissRunnable clears it.
     */
    private static Toast toast;

    private static Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
        }
    };
    public static void init() {
    }
    private static synchronized void showToast(final Context context, String title) {
        // Drops the earlier toast's pending dismissal so it cannot cancel this new toast before
        // its full second.
        mainHandler.removeCallbacks(dismissRunnable);
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View inflate = View.inflate(context, R.layout.custom_toast, null);
        TextView tv = (TextView) inflate.findViewById(R.id.toast_message);
        tv.setText(title);
        toast.setView(inflate);
        toast.show();
        // 1000 ms is shorter than LENGTH_SHORT, so the toast is cut off after one second.
        mainHandler.postDelayed(dismissRunnable, 1000L);
    }
    public static void showResourceToast(int message) {
        // A resource whose text is empty shows nothing.
        if (TextUtils.isEmpty(getAppContext().getString(message))) {
            return;
        }
        if(Looper.myLooper() == Looper.getMainLooper())
            showToast(getAppContext(), getAppContext().getString(message));
        else {
            // Off the main thread the text is resolved here and carried as msg.obj to the main
            // looper.
            Message msg = new Message();
            msg.obj = getAppContext().getString(message);
            messageHandler.sendMessage(msg);
        }
    }
    /**
     * Runs on the main looper and expects msg.obj to be a String.
     */
    private static  Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String s = (String) msg.obj;
            showToast(getAppContext(), s);
        }
    };

    public static void showToastMessage(String message) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if(Looper.myLooper() == Looper.getMainLooper())
            showToast(getAppContext(), message);
        else {
            Message msg = new Message();
            msg.obj = message;
            messageHandler.sendMessage(msg);
        }
    }

}
