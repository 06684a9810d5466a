/*
 * Stand-in for the camera filter library "com.momo.mcamera" (GPU filters no registry serves):
 * the skin whitening filter; hands itself out at the chosen version, keeps its level, draws its
 * input.
 */
package com.momo.mcamera.mask;

import android.content.Context;

import project.android.imageprocessing.filter.BasicFilter;

public class AISkinWhiteningFilter extends BasicFilter {
    private VersionType.CXSkinVersion version;
    private float skinLightLevel;

    public BasicFilter getSkinWhiteningFilter(Context context, VersionType.CXSkinVersion version) {
        this.version = version;
        return this;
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
