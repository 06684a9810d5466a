/*
 * Stand-in for the camera core library "com.core.glcore" (no registry serves it):
 * the older recorder configuration: the preview size and the skin buffing and whitening types.
 */
package com.core.glcore.config;

public class MRConfig {
    private Size previewSize;
    private int buffingType;
    private int whiteningType;

    public Size getPreviewSize() {
        return previewSize;
    }

    public void setPreviewSize(Size previewSize) {
        this.previewSize = previewSize;
    }

    public int getBuffingType() {
        return buffingType;
    }

    public void setBuffingType(int buffingType) {
        this.buffingType = buffingType;
    }

    public int getWhiteningType() {
        return whiteningType;
    }

    public void setWhiteningType(int whiteningType) {
        this.whiteningType = whiteningType;
    }
}
