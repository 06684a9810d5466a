/*
 * Stand-in for the talvetra base utility library, which no registry serves: holds the application
 * context.
 */
package com.talvetra.baseutil;

import android.app.Application;
import android.content.Context;

public class ContextHolder {

    private static volatile Context context;

    private ContextHolder() {
    }

    public static void init(Application application) {
        context = application;
    }

    /** The application given to init, or null before it. */
    public static Context getContext() {
        return context;
    }
}
