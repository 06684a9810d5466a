/*
 * Stand-in for the mmutil utility library, which no registry serves: keeps the application that
 * toasts are shown with.
 */
package com.mm.mmutil.toast;

import android.app.Application;

public class Toaster {

    private static volatile Application application;

    private Toaster() {
    }

    public static void doEnable(Application app) {
        application = app;
    }
}
