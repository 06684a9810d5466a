/*
 * Holds at most one GL texture made from the overlay bitmap. That texture is re-created on every
 * frame while the bitmap is set and deleted on destroy or releaseFrameBuffer; with no bitmap,
 * input textures go straight to the base filter.
 */
package com.mm.mediasdk.filters;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.core.glcore.util.TextureHelper;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * 设置了overlayBitmap时，用其纹理代替输入纹理
 */
public final class BitmapOverlayFilter extends BasicFilter {
    /**
     * Set from outside and read on each frame; null means the incoming texture is used.
     */
    Bitmap overlayBitmap = null;

    public final void setOverlayBitmap(Bitmap bitmap) {
        overlayBitmap = bitmap;
    }

    @Override
    public final void newTextureReady(int textureId, GLTextureOutputRenderer source, boolean newData) {
        if (overlayBitmap != null) {
            // A new texture is uploaded on every frame while the bitmap is set; the previous one is
            // deleted first so it does not leak.
            if (overlayTexture > 0) {
                int[] tmpID = new int[1];
                tmpID[0] = overlayTexture;
                GLES20.glDeleteTextures(1, tmpID, 0);
            }
            overlayTexture = TextureHelper.bitmapToTexture(overlayBitmap);
            super.newTextureReady(overlayTexture, source, newData);
        } else {
            super.newTextureReady(textureId, source, newData);
        }
    }

    /**
     * -1 means no texture is held; only ids above 0 are deleted.
     */
    int overlayTexture = -1;

    @Override
    public final void onDrawFrame() {

        super.onDrawFrame();
    }

    @Override
    public final void destroy() {
        // The bitmap reference is only dropped, not recycled, so the caller still owns the bitmap.
        if (overlayBitmap != null) {
            overlayBitmap = null;
        }
        if (overlayTexture > 0) {
            int[] tmpID = new int[1];
            tmpID[0] = overlayTexture;
            GLES20.glDeleteTextures(1, tmpID, 0);
            overlayTexture = -1;
        }
        super.destroy();
    }

    @Override
    public final void releaseFrameBuffer() {
        super.releaseFrameBuffer();
        // Deleting the texture here means the next frame with a bitmap uploads a new texture
        // instead of reusing a stale id.
        if (overlayTexture > 0) {
            int[] tmpID = new int[1];
            tmpID[0] = overlayTexture;
            GLES20.glDeleteTextures(1, tmpID, 0);
            overlayTexture = -1;
        }
    }
}
