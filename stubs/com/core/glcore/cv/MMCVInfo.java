/*
 * Stand-in for the camera core library "com.core.glcore" (no registry serves it):
 * the frame and camera data handed to the face and segmentation algorithms.
 */
package com.core.glcore.cv;

public class MMCVInfo {
    public float[] dstWarpPoints;
    public float[] srcWarpPoints;
    private boolean frontCamera;
    private int cameraDegree;
    private int restoreDegree;
    private byte[] frameData;
    private int width;
    private int height;
    private boolean videoMode;

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void setCameraDegree(int cameraDegree) {
        this.cameraDegree = cameraDegree;
    }

    public int getCameraDegree() {
        return cameraDegree;
    }

    public void setRestoreDegree(int restoreDegree) {
        this.restoreDegree = restoreDegree;
    }

    public int getRestoreDegree() {
        return restoreDegree;
    }

    public void setFrameData(byte[] frameData) {
        this.frameData = frameData;
    }

    public byte[] getFrameData() {
        return frameData;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
    }

    public boolean isVideoMode() {
        return videoMode;
    }
}
