package com.library.base.utils;

import com.library.base.app.ActivityFilter;
import com.library.base.base.InstanceRegistry;

/**
 * Holds the process-wide managers of the library (activity registry, presenter registry).
 */
public class ManagerHolder {
    private static final ManagerHolder instance = new ManagerHolder();

    public static ManagerHolder getInstance() {
        return instance;
    }

    /** Creates the managers up front, so the first activity finds them ready. */
    public void init() {
        ActivityFilter.getInstance();
        InstanceRegistry.getInstance();
    }
}
