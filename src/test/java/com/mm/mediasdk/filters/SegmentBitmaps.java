package com.mm.mediasdk.filters;

import android.graphics.Bitmap;

/** Reads the segment filters' bitmaps for tests in other packages. */
public final class SegmentBitmaps {
    public static Bitmap overlay(BitmapOverlayFilter filter) { return filter.overlayBitmap; }

    public static Bitmap canvas(CanvasMaskFilter filter) { return filter.canvasBitmap; }
}
