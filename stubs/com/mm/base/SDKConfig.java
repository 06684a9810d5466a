/*
 * Stand-in for the base SDK library, which no registry serves: holds the app id the SDK runs for.
 */
package com.mm.base;

public class SDKConfig {

    private static volatile String appid;

    private SDKConfig() {
    }

    public static void setAppid(String id) {
        appid = id;
    }

    public static String getAppid() {
        return appid;
    }
}
