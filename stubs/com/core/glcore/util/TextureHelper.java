/*
 * Stand-in for the camera core library "com.core.glcore" (no registry serves it):
 * uploads a bitmap into a GL texture, through the filter framework's helper.
 */
package com.core.glcore.util;

import android.graphics.Bitmap;

import project.android.imageprocessing.helper.ImageHelper;

public class TextureHelper {

    public static int bitmapToTexture(Bitmap bitmap) {
        return ImageHelper.bitmapToTexture(bitmap);
    }
}
