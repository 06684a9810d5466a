package com.mm.mediasdk.gl.offscreen;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import project.android.imageprocessing.helper.ImageHelper;
import project.android.imageprocessing.input.GLTextureInputRenderer;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * The source of an offscreen render: the bitmap as a texture of the renderer's size, uploaded on
 * the first draw and handed to the targets on each.
 */
public final class OffscreenBitmapInput extends GLTextureOutputRenderer {
    private final Bitmap bitmap;
    private int texture;

    public OffscreenBitmapInput(OffscreenRenderer renderer, Bitmap bitmap) {
        this.bitmap = bitmap;
        setRenderSize(renderer.getWidth(), renderer.getHeight());
    }

    @Override
    public void onDrawFrame() {
        if (texture == 0) {
            texture = ImageHelper.bitmapToTexture(bitmap);
            markAsDirty();
        }
        boolean newData = dirty;
        dirty = false;
        for (GLTextureInputRenderer target : targets) {
            target.newTextureReady(texture, this, newData);
        }
    }

    @Override
    public void destroy() {
        if (texture != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            texture = 0;
        }
        super.destroy();
    }
}
