/*
 * Stand-in for the camera filter library "com.momo.mcamera" (GPU filters no registry serves):
 * the face shape values that face detection reports.
 */
package com.momo.mcamera.mask;

public class BeautyFace {
    private final float bigEyeValue;
    private final float thinFaceValue;

    public BeautyFace(float bigEyeValue, float thinFaceValue) {
        this.bigEyeValue = bigEyeValue;
        this.thinFaceValue = thinFaceValue;
    }

    public float getBigEyeValue() {
        return bigEyeValue;
    }

    public float getThinFaceValue() {
        return thinFaceValue;
    }
}
