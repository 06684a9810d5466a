/*
 * Stand-in for the camera filter library "com.momo.mcamera" (GPU filters no registry serves):
 * the skin smoothing filter; keeps its version and level, draws its input.
 */
package com.momo.mcamera.mask;

import project.android.imageprocessing.filter.BasicFilter;

public class BaseSkinComposeFilter extends BasicFilter {
    private final VersionType.CXSkinVersion version;
    private float skinLevel;

    public BaseSkinComposeFilter(VersionType.CXSkinVersion version) {
        this.version = version;
    }

    public VersionType.CXSkinVersion getVersion() {
        return version;
    }

    public void setSkinLevel(float skinLevel) {
        this.skinLevel = skinLevel;
    }

    public float getSkinLevel() {
        return skinLevel;
    }
}
