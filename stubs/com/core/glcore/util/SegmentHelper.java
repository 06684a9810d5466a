/*
 * Stand-in for the camera core library "com.core.glcore" (no registry serves it):
 * the settings of the segmentation algorithm, held statically.
 */
package com.core.glcore.util;

public class SegmentHelper {
    private static String modelPath;
    private static int width;
    private static int height;
    private static int rotateDegree;
    private static int restoreDegree;
    private static boolean frontCamera;

    public static void setModelPath(String path) {
        modelPath = path;
    }

    public static String getModelPath() {
        return modelPath;
    }

    public static void setWidth(int value) {
        width = value;
    }

    public static int getWidth() {
        return width;
    }

    public static void setHeight(int value) {
        height = value;
    }

    public static int getHeight() {
        return height;
    }

    public static void setRotateDegree(int degree) {
        rotateDegree = degree;
    }

    public static void setRestoreDegree(int degree) {
        restoreDegree = degree;
    }

    public static void setIsFrontCamera(boolean isFrontCamera) {
        frontCamera = isFrontCamera;
    }
}
