package com.mm.mediasdk.gl.offscreen;

import project.android.imageprocessing.input.GLTextureInputRenderer;
import project.android.imageprocessing.input.GLTextureOutputRenderer;
import project.android.imageprocessing.filter.BasicFilter;

/**
 * The end of an offscreen render: draws the finished frame into its own frame buffer, at the
 * renderer's size, for the renderer to read.
 */
public final class OffscreenEndpoint extends BasicFilter {
    private final OffscreenRenderer renderer;

    public OffscreenEndpoint(OffscreenRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        texture_in = texture;
        setRenderSize(renderer.getWidth(), renderer.getHeight());
        onDrawFrame();
        renderer.setLastFramebuffer(frameBuffer[0]);
        source.unlockRenderBuffer();
    }
}
