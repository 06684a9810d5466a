/*
 * Stand-in for the CV center of the talvetra face detection engine, which no registry serves: a
 * plain stand-in that keeps the detector ids it is given and detects nothing.
 */
package com.talvetra.cvcenter;

import android.app.Application;
import android.content.Context;

public class CVCenter {

    /** Told once init has finished. */
    public interface InitListener {
        void onInitFinished(boolean success);
    }

    private static final CVCenter INSTANCE = new CVCenter();

    private volatile int[] detectorIds;

    private CVCenter() {
    }

    public static CVCenter getInstance() {
        return INSTANCE;
    }

    /** Tells the listener; init succeeds with an application. */
    public void init(Application app, InitListener listener) {
        if (listener != null) {
            listener.onInitFinished(app != null);
        }
    }

    /** Records the detector ids to prepare; a null context means the application given to init. */
    public void prepareDetector(Context context, int[] ids) {
        detectorIds = ids == null ? null : ids.clone();
    }

    /** A copy of the ids last given to prepareDetector, or null. */
    public int[] getDetectorIds() {
        int[] ids = detectorIds;
        return ids == null ? null : ids.clone();
    }
}
