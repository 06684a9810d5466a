/*
 * Calls must come in the order start, then requestRender as often as needed, then release. All EGL
 * and GL work runs on the handler thread, posted in order, so initEGL runs before any render
 * posted after it. Other threads set the listeners and queue work through pendingTasks, which
 * render empties at the start of each pass. The endpoint reports its frame buffer while the input
 * draws, and a requested capture reads that frame buffer.
 */
package com.mm.mediasdk.gl.offscreen;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * Renders offscreen into a w×h EGL pbuffer on a render thread of its own. Each requestRender runs
 * the pending tasks, draws the input through its targets and, when a capture was requested, reads
 * the frame into a bitmap for the capture listener.
 */
public final class OffscreenRenderer {
    /**
     * Guarded by its own monitor: render copies and clears it under that lock, so any thread that
     * adds to it must hold the same lock.
     */
    public final List<Runnable> pendingTasks = new ArrayList<>();
    /**
     * Volatile because other threads set it while the render thread reads it.
     */
    public volatile OnRenderStatusListener renderStatusListener;
    public volatile OnCaptureFrameListener captureFrameListener;
    /**
     * render clears it when it takes a capture, so one request gives at most one bitmap.
     */
    public volatile boolean captureRequested;

    private final int width;
    private final int height;
    private GLTextureOutputRenderer input;
    private HandlerThread thread;
    private Handler handler;
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    /**
     * Stays 0 until the endpoint reports; readFrame reads from this frame buffer, not from the
     * pbuffer.
     */
    private int lastFramebuffer;

    public OffscreenRenderer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setInput(GLTextureOutputRenderer input) {
        this.input = input;
    }

    public void start() {
        thread = new HandlerThread("OffscreenRenderer");
        thread.start();
        handler = new Handler(thread.getLooper());
        // initEGL is the first message on the new looper, so it runs before any render posted
        // later.
        handler.post(this::initEGL);
    }

    public void requestRender() {
        // Before start or after release the handler is null, so the request is dropped.
        if (handler != null) {
            handler.post(this::render);
        }
    }

    public void release() {
        if (handler != null) {
            // Renders queued before release still run first; after them the EGL objects are freed
            // and the thread quits.
            handler.post(() -> {
                releaseEGL();
                thread.quit();
            });
            // Cleared at once, not on the render thread, so requestRender calls after release are
            // dropped straight away.
            handler = null;
        }
    }

    /** The endpoint reports the frame buffer that holds the finished frame. */
    void setLastFramebuffer(int framebuffer) {
        lastFramebuffer = framebuffer;
    }

    private void initEGL() {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // Writes the major version to index 0 and the minor version to index 1 of the same array.
        EGL14.eglInitialize(eglDisplay, version, 0, version, 1);
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for at most one matching config, and configs[0] is the one used below.
        EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, count, 0);
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        // The pbuffer has the renderer's size and gives the context a current surface without any
        // window.
        eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, configs[0],
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        // Binds the context to this thread, which is why all later GL calls must be posted to the
        // handler.
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
    }

    private void render() {
        List<Runnable> tasks;
        // Copies and clears under the lock, then runs the tasks without it; a task added while
        // they run waits for the next render.
        synchronized (pendingTasks) {
            tasks = new ArrayList<>(pendingTasks);
            pendingTasks.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
        // The volatile field is read once, so the before and after calls go to the same listener.
        OnRenderStatusListener statusListener = renderStatusListener;
        if (statusListener != null) {
            statusListener.onBeforeRender();
        }
        // With no input, nothing is drawn, but a capture still reads whatever lastFramebuffer
        // holds.
        if (input != null) {
            input.onDrawFrame();
        }
        if (statusListener != null) {
            statusListener.onAfterRender();
        }
        if (captureRequested) {
            captureRequested = false;
            OnCaptureFrameListener listener = captureFrameListener;
            if (listener != null) {
                listener.onCaptureFrame(readFrame());
            }
        }
    }

    private Bitmap readFrame() {
        // Four RGBA bytes per pixel: a 720×1280 frame takes 3,686,400 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, lastFramebuffer);
        // glReadPixels starts at the bottom row, so the bottom row of the GL image becomes the top
        // row of the bitmap.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // copyPixelsFromBuffer reads from the buffer's position, so the position is set to the
        // start.
        pixels.position(0);
        bitmap.copyPixelsFromBuffer(pixels);
        return bitmap;
    }

    private void releaseEGL() {
        // Runs only if initEGL got a display; resetting the fields makes a second call do nothing.
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglTerminate(eglDisplay);
        }
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
    }

    public interface OnRenderStatusListener {
        void onBeforeRender();

        void onAfterRender();
    }

    public interface OnCaptureFrameListener {
        void onCaptureFrame(Bitmap bitmap);
    }
}
