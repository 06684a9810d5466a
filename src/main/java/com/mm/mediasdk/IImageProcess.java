/*
 * Contract for an image processor that renders one still image into a FastImageGLTextureView. A
 * source comes in as a file path or a Bitmap through one of the init overloads, and each overload
 * returns a boolean success flag. Preset filters are loaded by initFilters and then picked by
 * index. Skin, body and face levels are set through their own setters. The result of
 * startImageProcess is reported to the ImageProcessListener.
 */
package com.mm.mediasdk;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.FloatRange;

import com.core.glcore.config.Size;
import com.momo.mcamera.filtermanager.MMPresetFilter;

import java.util.List;

import project.android.imageprocessing.FastImageGLTextureView;
import project.android.imageprocessing.filter.BasicFilter;

public interface IImageProcess {

    /**
     * The path and Bitmap forms of init come in pairs, and each pair has a variant that also takes
     * a preview Size.
     */
    boolean init(Context context, String imagePath, FastImageGLTextureView fastGLImage, String filterBundleDirPath);

    boolean init(Context context, String imagePath, FastImageGLTextureView fastGLImage, String filterBundleDirPath, Size previewSize);

    boolean init(Context context, Bitmap bitmap, FastImageGLTextureView fastGLImage, String filterBundleDirPath);

    boolean init(Context context, Bitmap bitmap, FastImageGLTextureView fastGLImage, String filterBundleDirPath, Size previewSize);

    void initFilters(List<MMPresetFilter> filterBundleList);

    void setFilterOrientation(boolean orientation);

    /**
     * filterIndex refers to a position in the list last passed to initFilters.
     */
    void changeToFilter(final int filterIndex, final boolean autoAdjustIntensity, final float intensity);

    void setSkinLevel(float level);

    void setSkinLightingLevel(float level);

    /**
     * The androidx FloatRange annotation limits callers to 0 to 1 for lint checks only; nothing at
     * runtime rejects values outside that range.
     */
    void setFilterIntensity(@FloatRange(from = 0f, to = 1f) float intensity);

    void setNextDefaultIntensity(@FloatRange(from = 0f, to = 1f) float intensity);

    void setSkinAndLightingLevel(float skin, float lighting);

    void updateBodyWrap(float level);

    void updateLegLen(float level);

    void updateBodyWarpAndLegLen(float slimmingLevel, float bodyLevel);

    void updateBigEye(float level);

    void updateThinFace(float level);

    void updateBigEyeAndThin(float bigEyeLevel, float thinFaceLevel);

    void setImageProcessListener(ImageProcessListener listener);

    /**
     * This returns void, so a result reaches the caller only through the listener given to
     * setImageProcessListener, which should be set first.
     */
    void startImageProcess(Bitmap srcImgBmp, Bitmap maskImgBmp, int rotateDegree, int mirror);

    void release();

    boolean isProcessing();

    void updateSourceImage(String imagePath);

    void updateSourceImage(Bitmap bitmap);

    void onResume();

    void clearSegmentBackground();

    void setSegmentBackground(Bitmap background);

    void switchSegmentFilter(final BasicFilter basicFilter);

    interface ImageProcessListener {

        void onProcessCompleted(String srcImgPathAfterCrop);

        void onProcessFailed();

    }
}
