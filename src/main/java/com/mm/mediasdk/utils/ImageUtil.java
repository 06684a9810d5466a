/*
 * Converts a bitmap's pixels to packed bytes.
 */
package com.mm.mediasdk.utils;

import android.graphics.Bitmap;

public final class ImageUtil {

    private ImageUtil() {
    }

    /**
     * The bitmap's pixels as RGB bytes, 3 a pixel, row by row.
     */
    public static byte[] bitmap2RGB(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // getPixels fills one ARGB int per pixel, row after row.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgb = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            // The byte casts keep the low 8 bits of each shift: 0xFF336699 gives 0x33, 0x66 and
            // 0x99, and alpha is dropped.
            rgb[3 * i] = (byte) (pixels[i] >> 16);
            rgb[3 * i + 1] = (byte) (pixels[i] >> 8);
            rgb[3 * i + 2] = (byte) pixels[i];
        }
        return rgb;
    }
}
