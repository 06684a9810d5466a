/*
 * Stand-in for the camera core library "com.core.glcore" (no registry serves it):
 * a width and a height.
 */
package com.core.glcore.config;

public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
