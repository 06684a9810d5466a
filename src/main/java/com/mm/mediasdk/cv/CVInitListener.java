package com.mm.mediasdk.cv;

import com.cosmos.mdlog.MDLog;
import com.talvetra.cvcenter.CVCenter;

/**
 * Told when the face detection engine has initialised for an app id; logs the result.
 */
public class CVInitListener implements CVCenter.InitListener {

    private static final String TAG = "CVInitListener";

    private final String appId;

    public CVInitListener(String appId) {
        this.appId = appId;
    }

    @Override
    public void onInitFinished(boolean success) {
        if (success) {
            MDLog.i(TAG, "CV init succeeded for app " + appId);
        } else {
            MDLog.e(TAG, "CV init failed for app " + appId);
        }
    }
}
