/*
 * Two-input filter that blends one frame over the other by the alpha of the top frame. Its output
 * size stays fixed at the size it was built with.
 */
package com.mm.mediasdk.filters;

import project.android.imageprocessing.filter.MultiInputFilter;

/**
 * Draws the frame at location 0 over the one at location 1, at a fixed output size whatever the
 * inputs' size.
 */
public final class SizedMixFilter extends MultiInputFilter {
    private final int outWidth;
    private final int outHeight;

    public SizedMixFilter(int width, int height) {
        // Waits for two inputs, at locations 0 and 1.
        super(2);
        outWidth = width;
        outHeight = height;
    }

    @Override
    protected String getFragmentShader() {
        // Alpha 1 at location 0 shows only that frame, alpha 0 shows only location 1, and 0.5
        // averages the two.
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture0;\n"
                + "uniform sampler2D inputImageTexture1;\n"
                + "varying vec2 textureCoordinate;\n"
                + "void main() {\n"
                + "  vec4 fitted = texture2D(inputImageTexture0, textureCoordinate);\n"
                + "  vec4 original = texture2D(inputImageTexture1, textureCoordinate);\n"
                + "  gl_FragColor = mix(original, fitted, fitted.a);\n"
                + "}\n";
    }

    @Override
    public void setWidth(int width) {
        // The argument is ignored: after new SizedMixFilter(720, 1280), setWidth(1080) still sets
        // 720.
        super.setWidth(outWidth);
    }

    @Override
    public void setHeight(int height) {
        // As with width, the height from the constructor always wins.
        super.setHeight(outHeight);
    }
}
