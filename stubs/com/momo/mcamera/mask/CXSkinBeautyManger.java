/*
 * Stand-in for the camera filter library "com.momo.mcamera" (GPU filters no registry serves):
 * builds the skin smoothing filter of the chosen version and sets its level.
 */
package com.momo.mcamera.mask;

import android.content.Context;

public class CXSkinBeautyManger {
    private final BaseSkinComposeFilter skinBeautyFilter;

    public CXSkinBeautyManger(Context context, VersionType.CXSkinVersion version) {
        skinBeautyFilter = new BaseSkinComposeFilter(version);
    }

    public BaseSkinComposeFilter getSkinBeautyFilter() {
        return skinBeautyFilter;
    }

    public void setSkinLevel(float level) {
        skinBeautyFilter.setSkinLevel(level);
    }
}
