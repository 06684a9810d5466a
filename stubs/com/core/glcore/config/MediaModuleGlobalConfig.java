/*
 * Stand-in for the glcore camera and GL library, which no registry serves: tells which optional
 * modules are present.
 */
package com.core.glcore.config;

public class MediaModuleGlobalConfig {

    private MediaModuleGlobalConfig() {
    }

    /** True when the face detection engine's class com.talvetra.cvcenter.CVCenter can be loaded. */
    public static boolean hasCV() {
        try {
            Class.forName("com.talvetra.cvcenter.CVCenter", false, MediaModuleGlobalConfig.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
