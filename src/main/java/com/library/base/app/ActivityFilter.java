package com.library.base.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 注册表: CommonActivity 在生命周期中登记自身 (create / resume / finish / destroy).
 * The list is ordered by use: the last resumed (or, failing that, last created) activity is on top.
 */
public class ActivityFilter {
    private static final ActivityFilter instance = new ActivityFilter();
    private final List<Activity> activities = new ArrayList<>();

    private ActivityFilter() {}

    public static ActivityFilter getInstance() {
        return instance;
    }

    public synchronized void onActivityCreate(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    /** The resumed activity moves to the top, so getCurrentActivity returns it. */
    public synchronized void onActivityResume(Activity activity) {
        onActivityCreate(activity);
    }

    /** A finishing activity leaves the registry at once, before its destroy arrives. */
    public synchronized void onActivityFinish(Activity activity) {
        activities.remove(activity);
    }

    public synchronized void onActivityDestroy(Activity activity) {
        activities.remove(activity);
    }

    /** 当前 (栈顶) Activity, or null when none is open. */
    public synchronized Activity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Whether an activity of exactly this class is open. */
    public synchronized boolean hasActivity(Class<?> clz) {
        for (Activity activity : activities) {
            if (activity.getClass() == clz) return true;
        }
        return false;
    }

    /** Finishes every open activity, top first. */
    public void finishAll() {
        List<Activity> open;
        synchronized (this) {
            open = new ArrayList<>(activities);
            activities.clear();
        }
        for (int i = open.size() - 1; i >= 0; i--) {
            if (!open.get(i).isFinishing()) open.get(i).finish();
        }
    }
}
