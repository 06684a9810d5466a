/*
 * Stand-in for the mmutil utility library, which no registry serves: holds the application context.
 */
package com.mm.mmutil.app;

import android.app.Application;

public class AppContext {

    private static volatile Application context;

    private AppContext() {
    }

    public static void init(Application application) {
        context = application;
    }
}
