package com.mm.mediasdk;

import android.content.Context;
import android.graphics.Bitmap;
import com.core.glcore.config.Size;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import java.util.List;
import project.android.imageprocessing.FastImageGLTextureView;
import project.android.imageprocessing.filter.BasicFilter;

public final class ImageProcessorImpl implements IImageProcess {

    @Override
    public boolean init(Context context, String imagePath, FastImageGLTextureView fastGLImage, String filterBundleDirPath) {
        return false;
    }

    @Override
    public boolean init(Context context, String imagePath, FastImageGLTextureView fastGLImage, String filterBundleDirPath, Size previewSize) {
        return false;
    }

    @Override
    public boolean init(Context context, Bitmap bitmap, FastImageGLTextureView fastGLImage, String filterBundleDirPath) {
        return false;
    }

    @Override
    public boolean init(Context context, Bitmap bitmap, FastImageGLTextureView fastGLImage, String filterBundleDirPath, Size previewSize) {
        return false;
    }

    @Override
    public void initFilters(List<MMPresetFilter> filterBundleList) {
    }

    @Override
    public void setFilterOrientation(boolean orientation) {
    }

    @Override
    public void changeToFilter(final int filterIndex, final boolean autoAdjustIntensity, final float intensity) {
    }

    @Override
    public void setSkinLevel(float level) {
    }

    @Override
    public void setSkinLightingLevel(float level) {
    }

    @Override
    public void setFilterIntensity(float intensity) {
    }

    @Override
    public void setNextDefaultIntensity(float intensity) {
    }

    @Override
    public void setSkinAndLightingLevel(float skin, float lighting) {
    }

    @Override
    public void updateBodyWrap(float level) {
    }

    @Override
    public void updateLegLen(float level) {
    }

    @Override
    public void updateBodyWarpAndLegLen(float slimmingLevel, float bodyLevel) {
    }

    @Override
    public void updateBigEye(float level) {
    }

    @Override
    public void updateThinFace(float level) {
    }

    @Override
    public void updateBigEyeAndThin(float bigEyeLevel, float thinFaceLevel) {
    }

    @Override
    public void setImageProcessListener(ImageProcessListener listener) {
    }

    @Override
    public void startImageProcess(Bitmap srcImgBmp, Bitmap maskImgBmp, int rotateDegree, int mirror) {
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isProcessing() {
        return false;
    }

    @Override
    public void updateSourceImage(String imagePath) {
    }

    @Override
    public void updateSourceImage(Bitmap bitmap) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void clearSegmentBackground() {
    }

    @Override
    public void setSegmentBackground(Bitmap background) {
    }

    @Override
    public void switchSegmentFilter(final BasicFilter basicFilter) {
    }
}
