package com.mm.mediasdk.gl.offscreen;

import android.graphics.Bitmap;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Renders a bitmap offscreen through a filter line and captures the result.
 */
public interface IOffScreenSegmentRenderProcess {
    void init(Bitmap inputBitmap);

    void capture(OffscreenRenderer.OnCaptureFrameListener captureFrameListener);

    void switchInnerFilter(BasicFilter innerFilter);

    void release();
}
