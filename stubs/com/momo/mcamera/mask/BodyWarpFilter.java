/*
 * Stand-in for the camera filter library "com.momo.mcamera" (GPU filters no registry serves):
 * the body shape filter; keeps its slimming and leg length scales, draws its input.
 */
package com.momo.mcamera.mask;

import project.android.imageprocessing.filter.BasicFilter;

public class BodyWarpFilter extends BasicFilter {
    private float slimmingScale;
    private float longLegScale;

    public void setSlimmingScale(float slimmingScale) {
        this.slimmingScale = slimmingScale;
    }

    public float getSlimmingScale() {
        return slimmingScale;
    }

    public void setLongLegScale(float longLegScale) {
        this.longLegScale = longLegScale;
    }

    public float getLongLegScale() {
        return longLegScale;
    }
}
