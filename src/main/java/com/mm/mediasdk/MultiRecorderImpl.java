package com.mm.mediasdk;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import com.core.glcore.camera.ICamera;
import com.core.glcore.config.MRConfig;
import com.core.glcore.config.Size;
import com.talvetra.moment.config.MRecorderActions;
import com.talvetra.moment.model.VideoFragment;
import com.talvetra.moment.recorder.MultiRecorder;
import com.mm.mediasdk.bean.MRSDKConfig;
import com.mm.mediasdk.filters.getter.IRecorderFilterGroupGetter;
import com.mm.mediasdk.filters.operator.ICVInfoListenerOperator;
import com.mm.mediasdk.mask_mode_operator.IRecorderMaskModelOperator;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.mask.MaskModel;
import com.momo.mcamera.mask.StickerBlendFilter;
import java.util.LinkedList;
import java.util.List;
import project.android.imageprocessing.filter.BasicFilter;

public final class MultiRecorderImpl implements IMultiRecorder {

    @Override
    @Deprecated
    public boolean prepare(Activity context, MRConfig recorderConfig) {
        return false;
    }

    @Override
    public boolean prepare(Activity context, MRSDKConfig recorderConfig) {
        return false;
    }

    @Override
    public void setVisualSize(int surfaceWidth, int surfaceHeight) {
    }

    @Override
    public void setPreviewDisplay(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void setMediaOutPath(String path) {
    }

    @Override
    public void startPreview() {
    }

    @Override
    public void stopPreview() {
    }

    @Override
    public void setRecorderSpeed(final float recordSpeed) {
    }

    @Override
    public void takePhoto(String picPath, MRecorderActions.OnTakePhotoListener onTakePhotoListener) {
    }

    @Override
    public void takePhoto(String picPath, final int bytesPerPixel, final int quality, final int qualityThreshold, int side, MRecorderActions.OnTakePhotoListener listener) {
    }

    @Override
    public boolean setMusic(String musicUrl, int bgmStartTime, int bgmDuration, boolean repeat) {
        return false;
    }

    @Override
    public boolean cancelMusic() {
        return false;
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isSupportFrontCamera() {
        return false;
    }

    @Override
    public boolean isFrontCamera() {
        return false;
    }

    @Override
    public void switchCamera() {
    }

    @Override
    public void focusOnRect(final Rect centerRect, Camera.AutoFocusCallback autoFocusCallback) {
    }

    @Override
    public void focusOnTouch(double x, double y, int surfaceWidth, int surfaceHeight) {
    }

    @Override
    public void focusOnTouch(double x, double y, int surfaceWidth, int surfaceHeight, boolean startAELocked) {
    }

    @Override
    public void setUseCameraVersion2(boolean useCameraVersion2) {
    }

    @Override
    public void setFlashMode(int flashMode) {
    }

    @Override
    public boolean supportFlash() {
        return false;
    }

    @Override
    public boolean supportAutoFlash() {
        return false;
    }

    @Override
    public void resetCamera() {
    }

    @Override
    public int getRotateDegree() {
        return 0;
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
    public void setFaceEyeScale(float level) {
    }

    @Override
    public void setFaceThinScale(float level) {
    }

    @Override
    public void setFaceEyeAndThinScale(float levelEye, float levelFace) {
    }

    @Override
    public void setSlimmingScale(float level) {
    }

    @Override
    public void setLongLegScale(float level) {
    }

    @Override
    public void startRecording() {
    }

    @Override
    public void startRecording(MRecorderActions.OnRecordStartListener onRecordStartListener) {
    }

    @Override
    public void pauseRecording() {
    }

    @Override
    public void pauseRecording(MRecorderActions.OnRecordStoppedListener onRecordStoppedListener) {
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public boolean finishRecord(MRecorderActions.OnRecordFinishedListener onRecordFinishedListener) {
        return false;
    }

    @Override
    public void cancelRecording() {
    }

    @Override
    public void removeLast() {
    }

    @Override
    public LinkedList<VideoFragment> getVideoFragments() {
        return null;
    }

    @Override
    public long getTotalLength() {
        return 0;
    }

    @Override
    public int getFragmentCount() {
        return 0;
    }

    @Override
    public void setOnFirstFrameRenderedListener(MRecorderActions.OnFirstFrameRenderedListener listener) {
    }

    @Override
    public void setOnErrorListener(MRecorderActions.OnErrorListener listener) {
    }

    @Override
    public void setOnCameraSetListener(ICamera.onCameraSetListener listener) {
    }

    @Override
    public void setStickerStateChangeListener(StickerBlendFilter.StickerStateChangeListener listener) {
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
    @Deprecated
    public void addFilter(final BasicFilter basicFilter, boolean before) {
    }

    @Override
    @Deprecated
    public boolean addMaskModel(final MaskModel maskModel) {
        return false;
    }

    @Override
    public void clearMaskModel() {
    }

    @Override
    public boolean isSupportZoom() {
        return false;
    }

    @Override
    public void setZoomLevel(int zoomLevel) {
    }

    @Override
    public int getCurrentZoomLevel() {
        return 0;
    }

    @Override
    public int getMaxZoomLevel() {
        return 0;
    }

    @Override
    public IRecorderFilterGroupGetter getRecorderFilterGroupGetter() {
        return null;
    }

    @Override
    public IRecorderMaskModelOperator getRecorderMaskModelOperator() {
        return null;
    }

    @Override
    public ICVInfoListenerOperator getCVInfoListenerOperator() {
        return null;
    }

    @Override
    public void setUseFaceRig(final boolean enable) {
    }

    @Override
    public void setEnableFaceAutoMetering(boolean enable) {
    }

    @Override
    public boolean isSupportExposureAdjust() {
        return false;
    }

    @Override
    public void setExposureCompensation(int exposure) {
    }

    @Override
    public int getMaxExposureCompensation() {
        return 0;
    }

    @Override
    public int getMinExposureCompensation() {
        return 0;
    }

    @Override
    public void switchCameraResolution(Size previewSize) {
    }

    @Override
    public boolean isEnableBeautyFaceAdjust() {
        return false;
    }

    @Override
    public void setPreviewInfoListener(MultiRecorder.cameraPreviewInfo listener) {
    }
}
