/*
 * Stand-in for the camera filter library "com.momo.mcamera" (GPU filters no registry serves):
 * the face shape filter; keeps its thin face scale, draws its input.
 */
package com.momo.mcamera.mask;

import project.android.imageprocessing.filter.BasicFilter;

public class FaceWarpFilter extends BasicFilter {
    private float thinFaceScale;

    public void setThinFaceScale(float thinFaceScale) {
        this.thinFaceScale = thinFaceScale;
    }

    public float getThinFaceScale() {
        return thinFaceScale;
    }
}
