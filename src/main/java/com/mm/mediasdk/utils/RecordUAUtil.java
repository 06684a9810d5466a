package com.mm.mediasdk.utils;

import android.os.Build;

import com.mm.mediasdk.MoMediaManager;
import com.mm.mediasdk.bean.RecorderInitConfig;

/**
 * The user agent of the library's HTTP calls, e.g. "mediasdk (app 1.2.0/120; Android 15; Pixel)".
 */
public class RecordUAUtil {

    private RecordUAUtil() {
    }

    /** Names the app's version from MoMediaManager.sConfig, or "unknown" before init. */
    public static String getUserAgent() {
        RecorderInitConfig config = MoMediaManager.sConfig;
        String app = config == null ? "unknown" : config.getUserVersionName() + "/" + config.getUserVersionCode();
        return "mediasdk (app " + app + "; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
