/*
 * Contract for a camera recorder that records video in fragments. prepare must succeed on an
 * Activity before the preview methods are used. The preview is then driven by setVisualSize,
 * setPreviewDisplay and startPreview. Each start/pause pair of recording calls adds to a list of
 * VideoFragment entries, which can be counted, measured, trimmed with removeLast and finished with
 * finishRecord. Filters, beauty levels, masks, camera focus, flash, zoom and exposure are
 * controlled through further setters and through the operator objects returned by the getters.
 * release ends its use.
 */
package com.mm.mediasdk;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import androidx.annotation.FloatRange;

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

public interface IMultiRecorder {

    /**
     * These are the values setFlashMode expects. It takes a plain int, so the type system does not
     * stop other values.
     */
    int FLASH_MODE_OFF = 0;
    int FLASH_MODE_ON = 1;
    int FLASH_MODE_AUTO = 2;

    /**
     * prepare recorder
     *
     * @param context
     * @param recorderConfig
     * @return true if successful.
     */
    @Deprecated
    boolean prepare(Activity context, MRConfig recorderConfig);

    /**
     * This is the non-deprecated prepare; it takes the SDK's own MRSDKConfig instead of MRConfig.
     * It returns true on success, so a false result means the recorder should not be used further.
     */
    boolean prepare(Activity context, MRSDKConfig recorderConfig);

    void setVisualSize(int surfaceWidth, int surfaceHeight);

    void setPreviewDisplay(SurfaceHolder surfaceHolder);

    void setMediaOutPath(String path);

    void startPreview();

    void stopPreview();

    void setRecorderSpeed(final float recordSpeed);

    void takePhoto(String picPath, MRecorderActions.OnTakePhotoListener onTakePhotoListener);

    /**
     * This overload adds encoding controls (bytes per pixel, quality, a quality threshold and a
     * side length) to the two-argument form, and reports back through the same listener type.
     */
    void takePhoto(String picPath, final int bytesPerPixel, final int quality,
                   final int qualityThreshold, int side, MRecorderActions.OnTakePhotoListener listener);

    /**
     * The return flag reports whether the background music was accepted; cancelMusic likewise
     * returns a boolean.
     */
    boolean setMusic(String musicUrl, int bgmStartTime, int bgmDuration, boolean repeat);

    boolean cancelMusic();

    void release();

    boolean isSupportFrontCamera();

    boolean isFrontCamera();

    void switchCamera();

    /**
     * 设置聚焦区域，在上层，如传入一个画布的坐标，调用者需要转换为裁剪后的后端坐标点
     *
     * @param centerRect
     */
    void focusOnRect(final Rect centerRect, Camera.AutoFocusCallback autoFocusCallback);

    /**
     * The touch point is passed together with the width and height of the surface it was measured
     * on. The overload below adds a flag for starting with auto-exposure locked.
     */
    void focusOnTouch(double x, double y, int surfaceWidth, int surfaceHeight);

    void focusOnTouch(double x, double y, int surfaceWidth, int surfaceHeight, boolean startAELocked);

    void setUseCameraVersion2(boolean useCameraVersion2);

    void setFlashMode(int flashMode);

    boolean supportFlash();

    boolean supportAutoFlash();

    void resetCamera();

    int getRotateDegree();

    void setSkinLevel(float level);

    void setSkinLightingLevel(float level);

    void setFilterIntensity(@FloatRange(from = 0f, to = 1f) float intensity);

    /**
     * Unlike setFilterIntensity, this parameter has no FloatRange annotation, so lint does not
     * check its range.
     */
    void setNextDefaultIntensity(float intensity);

    void setSkinAndLightingLevel(float skin, float lighting);

    void setFaceEyeScale(float level);

    void setFaceThinScale(float level);

    void setFaceEyeAndThinScale(float levelEye, float levelFace);

    void setSlimmingScale(float level);

    void setLongLegScale(float level);

    void startRecording();

    /**
     * Each start/pause cycle is meant to produce one VideoFragment. getFragmentCount and
     * getTotalLength summarize that same list.
     */
    void startRecording(MRecorderActions.OnRecordStartListener onRecordStartListener);

    void pauseRecording();

    void pauseRecording(MRecorderActions.OnRecordStoppedListener onRecordStoppedListener);

    boolean isRecording();

    /**
     * This returns a boolean and also takes a listener, so a false return can occur without the
     * listener being used.
     */
    boolean finishRecord(MRecorderActions.OnRecordFinishedListener onRecordFinishedListener);

    void cancelRecording();

    void removeLast();

    LinkedList<VideoFragment> getVideoFragments();

    long getTotalLength();

    int getFragmentCount();

    void setOnFirstFrameRenderedListener(MRecorderActions.OnFirstFrameRenderedListener listener);

    void setOnErrorListener(MRecorderActions.OnErrorListener listener);

    void setOnCameraSetListener(ICamera.onCameraSetListener listener);

    void setStickerStateChangeListener(StickerBlendFilter.StickerStateChangeListener listener);

    void initFilters(List<MMPresetFilter> filterBundleList);

    void setFilterOrientation(boolean orientation);

    void changeToFilter(final int filterIndex, final boolean autoAdjustIntensity, final float intensity);

    /**
     * This method and addMaskModel are deprecated. The filter group getter and the mask model
     * operator below are the alternatives.
     */
    @Deprecated
    void addFilter(final BasicFilter basicFilter, boolean before);

    @Deprecated
    boolean addMaskModel(final MaskModel maskModel);

    void clearMaskModel();

    /**
     * setZoomLevel takes an int level; getMaxZoomLevel gives the upper bound and
     * getCurrentZoomLevel the value in use.
     */
    boolean isSupportZoom();

    void setZoomLevel(int zoomLevel);

    int getCurrentZoomLevel();

    int getMaxZoomLevel();

    IRecorderFilterGroupGetter getRecorderFilterGroupGetter();

    IRecorderMaskModelOperator getRecorderMaskModelOperator();

    ICVInfoListenerOperator getCVInfoListenerOperator();

    void setUseFaceRig(final boolean enable);

    void setEnableFaceAutoMetering(boolean enable);

    /**
     *  Whether the device supports exposure adjustment
     * @return true if supported
     */
    boolean isSupportExposureAdjust();

    /**
     * set exposure for camera system
     * @param exposure the parameter to send to camera
     *
     */
    void setExposureCompensation(int exposure);

    /**
     * This method and getMinExposureCompensation bound the value passed to
     * setExposureCompensation. isSupportExposureAdjust should be checked before using them.
     */
    int getMaxExposureCompensation();

    int getMinExposureCompensation();

    void switchCameraResolution(Size previewSize);

    boolean isEnableBeautyFaceAdjust();

    void setPreviewInfoListener(MultiRecorder.cameraPreviewInfo listener);
}
