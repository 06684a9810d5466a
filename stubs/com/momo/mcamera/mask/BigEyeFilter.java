/*
 * Stand-in for the camera filter library "com.momo.mcamera" (GPU filters no registry serves):
 * the eye enlarging filter; keeps its scale, draws its input.
 */
package com.momo.mcamera.mask;

import project.android.imageprocessing.filter.BasicFilter;

public class BigEyeFilter extends BasicFilter {
    private float eyeScale;

    public void setEyeScale(float eyeScale) {
        this.eyeScale = eyeScale;
    }

    public float getEyeScale() {
        return eyeScale;
    }
}
