/*
 * Immutable init settings made through Builder. The app id is required by the Builder's
 * constructor, and the version code and name stay 0 and null unless they are set.
 */
package com.mm.mediasdk.bean;

/**
 * What MoMediaManager.init is given: the app id and the host app's version, which the user agent
 * names.
 */
public class RecorderInitConfig {

    private final String appId;
    private final int userVersionCode;
    private final String userVersionName;

    /**
     * The values are copied when build is called, so later builder calls do not change this
     * config.
     */
    private RecorderInitConfig(Builder builder) {
        appId = builder.appId;
        userVersionCode = builder.userVersionCode;
        userVersionName = builder.userVersionName;
    }

    public String getAppId() {
        return appId;
    }

    public int getUserVersionCode() {
        return userVersionCode;
    }

    public String getUserVersionName() {
        return userVersionName;
    }

    public static class Builder {
        private final String appId;
        private int userVersionCode;
        /**
         * Left null unless set, and RecordUAUtil then writes it as "null", for example "null/120".
         */
        private String userVersionName;

        public Builder(String appId) {
            this.appId = appId;
        }

        public Builder setUserVersionCode(int versionCode) {
            userVersionCode = versionCode;
            return this;
        }

        public Builder setUserVersionName(String versionName) {
            userVersionName = versionName;
            return this;
        }

        /**
         * Each call returns a new config built from the builder's current values.
         */
        public RecorderInitConfig build() {
            return new RecorderInitConfig(this);
        }
    }
}
