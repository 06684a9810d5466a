/*
 * Runs single-image editing on a GL pipeline. init sizes the render, builds the filter manager and
 * a mix of a mask filter and an overlay filter, and makes the image the pipeline's root input. The
 * beauty, body and face setters each change the manager and then request a render.
 * updateSourceImage swaps the root input and redoes segmentation if it was active. Segmentation is
 * created lazily from the current source, and its mask is applied on the main looper, where the
 * saving job of startImageProcess also runs; init must come first, since the setters and release
 * use what it builds.
 */
package com.mm.mediasdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

import com.core.glcore.config.Size;
import com.mm.mediasdk.filters.BitmapOverlayFilter;
import com.mm.mediasdk.filters.CanvasMaskFilter;
import com.mm.mediasdk.filters.RecorderFilterManager;
import com.mm.mediasdk.filters.SizedMixFilter;
import com.mm.mediasdk.gl.offscreen.OffscreenBitmapInput;
import com.mm.mediasdk.gl.offscreen.OffscreenRenderer;
import com.mm.mediasdk.gl.offscreen.OffscreenSegmentRenderProcess;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.mask.StickerAdjustFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.FastImageGLTextureView;
import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.filter.BasicFilter;

/**
 * Edits one image: each image is drawn at the preview Size (or the first image's size) through a
 * RecorderFilterManager chain and then, where a segment background is set, over that background
 * wherever the offscreen segmentation of the image has alpha. Processing runs on the main looper.
 */
public final class ImageProcessorImpl implements IImageProcess {
    /**
     * initFilters refills this list in place rather than replacing it, because init hands this
     * same list object to the filter manager.
     */
    private final List<MMPresetFilter> presets = new ArrayList<>();
    /**
     * Both the saving job and each segmentation mask are posted here, so they run one after
     * another on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    CanvasMaskFilter canvasMaskFilter;
    BitmapOverlayFilter overlayFilter;
    private Context context;
    private FastImageProcessingPipeline pipeline;
    RecorderFilterManager filterManager;
    private SizedMixFilter mixFilter;
    private Size size;
    Bitmap source;
    private OffscreenBitmapInput input;
    private OffscreenSegmentRenderProcess segmentProcess;
    private BasicFilter segmentFilter;
    private ImageProcessListener listener;
    /**
     * Set before the saving job is posted and cleared on the main thread just before the listener
     * runs, so isProcessing reads false inside the callbacks.
     */
    private volatile boolean processing;

    @Override
    public boolean init(Context context, String imagePath, FastImageGLTextureView fastGLImage, String filterBundleDirPath) {
        return init(context, imagePath, fastGLImage, filterBundleDirPath, null);
    }

    @Override
    public boolean init(Context context, String imagePath, FastImageGLTextureView fastGLImage, String filterBundleDirPath, Size previewSize) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        // A file that fails to decode returns false without building anything.
        return bitmap != null && init(context, bitmap, fastGLImage, filterBundleDirPath, previewSize);
    }

    @Override
    public boolean init(Context context, Bitmap bitmap, FastImageGLTextureView fastGLImage, String filterBundleDirPath) {
        return init(context, bitmap, fastGLImage, filterBundleDirPath, null);
    }

    @Override
    public boolean init(Context context, Bitmap bitmap, FastImageGLTextureView fastGLImage, String filterBundleDirPath, Size previewSize) {
        this.context = context;
        // Example: a 64x48 bitmap with no preview size renders at 64x48; a preview size, when
        // given, overrides that and the image input is drawn at it.
        size = previewSize != null ? previewSize : new Size(bitmap.getWidth(), bitmap.getHeight());
        pipeline = new FastImageProcessingPipeline();
        fastGLImage.setPipeline(pipeline);
        filterManager = new RecorderFilterManager(context, new StickerAdjustFilter(), presets);
        filterManager.pipeline = pipeline;
        // The chain feeds the image cut out by the mask (slot 0) over the background (slot 1), which
        // is the image itself while no background is set.
        canvasMaskFilter = new CanvasMaskFilter();
        overlayFilter = new BitmapOverlayFilter();
        mixFilter = new SizedMixFilter(size.getWidth(), size.getHeight());
        mixFilter.registerFilterLocation(canvasMaskFilter, 0);
        mixFilter.registerFilterLocation(overlayFilter, 1);
        canvasMaskFilter.addTarget(mixFilter);
        overlayFilter.addTarget(mixFilter);
        filterManager.filterChain.addTarget(canvasMaskFilter);
        filterManager.filterChain.addTarget(overlayFilter);
        // setSource needs both the manager's chain and the pipeline, so it runs after they are
        // built; onResume then starts rendering and asks for the first frame.
        setSource(bitmap);
        onResume();
        return true;
    }

    private void setSource(Bitmap bitmap) {
        // The old input is destroyed before the new one becomes the root, so only one offscreen
        // input is alive at a time.
        if (input != null) {
            input.destroy();
        }
        source = bitmap;
        input = new OffscreenBitmapInput(new OffscreenRenderer(size.getWidth(), size.getHeight()), bitmap);
        input.addTarget(filterManager.filterChain);
        pipeline.setRootRenderer(input);
    }

    private void render() {
        // Only queues a frame; each setter that changes what is drawn ends by calling this.
        pipeline.requestRender();
    }

    @Override
    public void initFilters(List<MMPresetFilter> filterBundleList) {
        presets.clear();
        presets.addAll(filterBundleList);
    }

    @Override
    public void setFilterOrientation(boolean orientation) {
        filterManager.setVerticalSplit(orientation);
        render();
    }

    @Override
    public void changeToFilter(final int filterIndex, final boolean autoAdjustIntensity, final float intensity) {
        filterManager.switchFilter(filterIndex, false, 1f);
        // An explicit intensity is set only when auto adjusting is off; either way one render
        // follows.
        if (!autoAdjustIntensity) {
            filterManager.setIntensity2(intensity);
        }
        render();
    }

    @Override
    public void setSkinLevel(float level) {
        filterManager.setSkinLevel(level);
        render();
    }

    @Override
    public void setSkinLightingLevel(float level) {
        filterManager.setSkinLightLevel(level);
        render();
    }

    @Override
    public void setFilterIntensity(float intensity) {
        filterManager.setIntensity2(intensity);
        render();
    }

    @Override
    public void setNextDefaultIntensity(float intensity) {
        // Only stores the value on the manager; unlike the other setters, it requests no render.
        filterManager.defaultIntensity = intensity;
    }

    @Override
    public void setSkinAndLightingLevel(float skin, float lighting) {
        // Each of the two setters requests its own render.
        setSkinLevel(skin);
        setSkinLightingLevel(lighting);
    }

    @Override
    public void updateBodyWrap(float level) {
        filterManager.setSlimmingScale(level);
        render();
    }

    @Override
    public void updateLegLen(float level) {
        filterManager.setLongLegScale(level);
        render();
    }

    @Override
    public void updateBodyWarpAndLegLen(float slimmingLevel, float bodyLevel) {
        updateBodyWrap(slimmingLevel);
        updateLegLen(bodyLevel);
    }

    @Override
    public void updateBigEye(float level) {
        filterManager.setEyeScale(level);
        render();
    }

    @Override
    public void updateThinFace(float level) {
        filterManager.setThinFaceScale(level);
        render();
    }

    @Override
    public void updateBigEyeAndThin(float bigEyeLevel, float thinFaceLevel) {
        updateBigEye(bigEyeLevel);
        updateThinFace(thinFaceLevel);
    }

    @Override
    public void setImageProcessListener(ImageProcessListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the source where the mask (scaled to the source's size) has alpha and makes it
     * transparent elsewhere; a null mask keeps it whole. Then mirrors it left to right when mirror
     * is not 0, turns it clockwise by rotateDegree, and saves it as a PNG file in the cache folder.
     */
    @Override
    public void startImageProcess(Bitmap srcImgBmp, Bitmap maskImgBmp, int rotateDegree, int mirror) {
        // Set on the caller's thread, so isProcessing is true from this call until the posted job
        // finishes.
        processing = true;
        mainHandler.post(() -> {
            String path = null;
            if (srcImgBmp != null) {
                int width = srcImgBmp.getWidth();
                int height = srcImgBmp.getHeight();
                Bitmap image = srcImgBmp;
                if (maskImgBmp != null) {
                    // Both arrays hold width*height ARGB ints, one row of width after another; for
                    // 64x48 that is 3072 entries each.
                    int[] pixels = new int[width * height];
                    int[] mask = new int[width * height];
                    srcImgBmp.getPixels(pixels, 0, width, 0, 0, width, height);
                    // The mask is stretched to the source's size without filtering, so each mask
                    // pixel lines up with a source pixel by index.
                    Bitmap.createScaledBitmap(maskImgBmp, width, height, false).getPixels(mask, 0, width, 0, 0, width, height);
                    for (int i = 0; i < pixels.length; i++) {
                        // Only fully transparent mask pixels clear the source; any nonzero alpha
                        // keeps the source pixel unchanged rather than blended.
                        if (Color.alpha(mask[i]) == 0) {
                            pixels[i] = Color.TRANSPARENT;
                        }
                    }
                    image = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
                }
                Matrix matrix = new Matrix();
                // The mirror is applied before the rotation; createBitmap fits the output to the
                // transformed bounds, so a 64x48 image turned 90 degrees comes out 48x64.
                matrix.postScale(mirror != 0 ? -1 : 1, 1);
                matrix.postRotate(rotateDegree);
                Bitmap result = Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
                try {
                    // Each call writes a new uniquely named image*.png in the cache folder;
                    // nothing here removes earlier ones.
                    File file = File.createTempFile("image", ".png", context.getCacheDir());
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        result.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    path = file.getPath();
                } catch (IOException ignored) {
                }
            }
            processing = false;
            if (path != null) {
                listener.onProcessCompleted(path);
            } else {
                listener.onProcessFailed();
            }
        });
    }

    @Override
    public void release() {
        pipeline.pauseRendering();
        // Rendering is paused and the four filters are queued with the pipeline for destruction;
        // one render is still requested before the root input and any segmentation process are
        // destroyed.
        pipeline.addFilterToDestroy(filterManager.filterChain);
        pipeline.addFilterToDestroy(canvasMaskFilter);
        pipeline.addFilterToDestroy(overlayFilter);
        pipeline.addFilterToDestroy(mixFilter);
        render();
        input.destroy();
        releaseSegment();
    }

    @Override
    public boolean isProcessing() {
        return processing;
    }

    @Override
    public void updateSourceImage(String imagePath) {
        updateSourceImage(BitmapFactory.decodeFile(imagePath));
    }

    @Override
    public void updateSourceImage(Bitmap bitmap) {
        // Segmentation was set up from the old bitmap, so it is released; if it existed, it is
        // rebuilt for the new bitmap after the input swap.
        boolean segmented = segmentProcess != null;
        releaseSegment();
        setSource(bitmap);
        if (segmented) {
            segment();
        }
        render();
    }

    @Override
    public void onResume() {
        pipeline.startRendering();
        render();
    }

    @Override
    public void clearSegmentBackground() {
        // Only the background is removed; the mask and the segmentation process stay, so a later
        // setSegmentBackground reuses the process.
        overlayFilter.setOverlayBitmap(null);
        render();
    }

    @Override
    public void setSegmentBackground(Bitmap background) {
        overlayFilter.setOverlayBitmap(background);
        // Segments the current source again on every call, even when a mask already exists.
        segment();
    }

    @Override
    public void switchSegmentFilter(final BasicFilter basicFilter) {
        // Kept so that a process created later by segment receives the same filter.
        segmentFilter = basicFilter;
        if (segmentProcess != null) {
            segmentProcess.switchInnerFilter(basicFilter);
        }
        segment();
    }

    /** Segments the image offscreen and, on the main looper, takes the result as the mask. */
    private void segment() {
        // Built lazily from the current source; it lives until releaseSegment, which
        // updateSourceImage and release call.
        if (segmentProcess == null) {
            segmentProcess = new OffscreenSegmentRenderProcess();
            segmentProcess.init(source);
            segmentProcess.switchInnerFilter(segmentFilter);
        }
        // The mask is posted to the main looper, so the mask filter is changed and the render is
        // requested on the same thread as the saving job.
        segmentProcess.capture(mask -> mainHandler.post(() -> {
            canvasMaskFilter.setCanvasBitmap(mask);
            render();
        }));
    }

    private void releaseSegment() {
        if (segmentProcess != null) {
            segmentProcess.release();
            // Nulled after release, so a second call does nothing and segment builds a fresh
            // process next time.
            segmentProcess = null;
        }
    }
}
