/*
 * Two-input filter that keeps the source pixel wherever a canvas bitmap is opaque and outputs the
 * canvas pixel, whose alpha is zero, everywhere else. Slot 0 holds the source and slot 1 holds
 * this filter itself, which supplies the canvas texture. newTextureReady uploads that texture when
 * needed and then delivers the canvas frame and the source frame, in that order.
 */
package com.mm.mediasdk.filters;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import project.android.imageprocessing.filter.MultiInputFilter;
import project.android.imageprocessing.helper.ImageHelper;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

public final class CanvasMaskFilter extends MultiInputFilter {

    private int canvasTexture;
    /**
     * Set by setCanvasBitmap so that the next frame re-uploads the texture.
     */
    boolean bitmapDirty;
    Bitmap canvasBitmap;

    public final void setCanvasBitmap(Bitmap bitmap) {
        canvasBitmap = bitmap;
        bitmapDirty = true;
    }

    public CanvasMaskFilter() {
        super(2);
    }

    /**
     * The canvas is sampled with y flipped (1.0 - y), so its rows are read upside down relative to
     * the source.
     */
    protected final String getFragmentShader() {
        return " precision lowp float;\n"

                + "uniform sampler2D inputImageTexture0;\n"
                + "uniform sampler2D inputImageTexture1;\n"
                + "varying vec2 textureCoordinate;\n"

                + " \n"
                + " void main() {\n"

                + "  vec2 textCood = textureCoordinate;"
                + "  vec2 textCanvas = vec2(textCood.x,1.0 - textCood.y);"

                + "     vec4 originalImage = texture2D(inputImageTexture0, textCood);\n"
                + "     vec4 canvasImage = texture2D(inputImageTexture1,textCanvas);\n"
                + "     \n"
                + "     if (canvasImage.a > 0.0) {\n"
                + "         gl_FragColor = originalImage;\n"
                + "     } else {\n"
                + "         gl_FragColor = canvasImage;\n"
                + "     }\n"
                + " }\n";
    }

    @Override
    public final void newTextureReady(int textureId, GLTextureOutputRenderer source, boolean newData) {
        // Slots are re-registered when they were never set or when the source has changed, so
        // input 0 always refers to the current source.
        if (filterLocations.size() < 2 || !source.equals(filterLocations.get(0))) {
            clearRegisteredFilterLocations();
            registerFilterLocation(source, 0);
            registerFilterLocation(this, 1);
        }

        if (canvasTexture == 0 || bitmapDirty) {
            if (canvasTexture != 0) {
                int[] textures = new int[1];
                textures[0] = canvasTexture;
                GLES20.glDeleteTextures(1, textures, 0);
                canvasTexture = 0;
            }
            canvasTexture = ImageHelper.bitmapToTexture(canvasBitmap);

            bitmapDirty = false;
        }

        // The canvas goes in first, so the source frame is always the second input of each pair.
        super.newTextureReady(canvasTexture, this, newData);
        super.newTextureReady(textureId, source, newData);
    }

    @Override
    public final void destroy() {
        super.destroy();
        if (canvasTexture != 0) {
            int[] textures = new int[1];
            textures[0] = canvasTexture;
            GLES20.glDeleteTextures(1, textures, 0);
            canvasTexture = 0;
        }

        // The filter recycles the canvas bitmap, so a bitmap passed to setCanvasBitmap must not be
        // used after destroy.
        if (canvasBitmap != null && !canvasBitmap.isRecycled()) {
            canvasBitmap.recycle();
            canvasBitmap = null;
        }
    }

    @Override
    public final void releaseFrameBuffer() {
        super.releaseFrameBuffer();
        // Zeroing the id makes the next newTextureReady upload the canvas again.
        if (canvasTexture != 0) {
            int[] textures = new int[1];
            textures[0] = canvasTexture;
            GLES20.glDeleteTextures(1, textures, 0);
            canvasTexture = 0;
        }
    }
}
