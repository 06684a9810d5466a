/*
 * Stand-in for the camera filter library "com.momo.mcamera" (GPU filters no registry serves):
 * builds the skin whitening filter of the chosen version and keeps its level.
 */
package com.momo.mcamera.mask;

import android.content.Context;

import project.android.imageprocessing.filter.BasicFilter;

public class AISkinWhiteningFilter {
    private VersionType.CXSkinVersion version;
    private float skinLightLevel;

    public BasicFilter getSkinWhiteningFilter(Context context, VersionType.CXSkinVersion version) {
        this.version = version;
        return new NormalFilter();
    }

    public VersionType.CXSkinVersion getVersion() {
        return version;
    }

    public void setSkinLightLevel(float level) {
        skinLightLevel = level;
    }

    public float getSkinLightLevel() {
        return skinLightLevel;
    }
}
