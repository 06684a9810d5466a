/*
 * Stand-in for the mmutil utility library, which no registry serves: holds the application context.
 */
package com.mm.mmutil.app;

import android.app.Application;
import android.content.Context;

public class AppContext {

    private static volatile Context context;

    private AppContext() {
    }

    public static void init(Application application) {
        context = application;
    }

    /** The application given to init, or null before it. */
    public static Context getContext() {
        return context;
    }
}
