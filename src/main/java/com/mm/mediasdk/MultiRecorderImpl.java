/*
 * Wraps the MultiRecorder engine behind the recorder interface. prepare builds a
 * RecorderFilterManager, gives the engine its chain and a back reference, sets the preview size
 * and opens the camera, so it must run before filter, sticker and camera calls. Camera settings
 * are changed by reading the engine camera's Parameters, editing them and writing them back, with
 * focus, zoom and exposure values clamped to the camera's ranges. Recording is read as the
 * engine's list of fragments, which is counted, summed or trimmed from the end with the matching
 * files deleted. The sticker and face-data operators are this same object.
 */
package com.mm.mediasdk;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.core.glcore.camera.ICamera;
import com.core.glcore.config.MRConfig;
import com.core.glcore.config.MediaModuleGlobalConfig;
import com.core.glcore.config.Size;
import com.mm.mediasdk.bean.MRSDKConfig;
import com.mm.mediasdk.filters.RecorderFilterManager;
import com.mm.mediasdk.filters.getter.IRecorderFilterGroupGetter;
import com.mm.mediasdk.filters.operator.ICVInfoListenerOperator;
import com.mm.mediasdk.log.listener.RecordFinishedListenerWrapper;
import com.mm.mediasdk.log.listener.error.ErrorDotLevelOneListener;
import com.mm.mediasdk.mask_mode_operator.IRecorderMaskModelOperator;
import com.mm.mmutil.FileUtil;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.mask.MaskModel;
import com.momo.mcamera.mask.StickerAdjustFilter;
import com.momo.mcamera.mask.StickerBlendFilter;
import com.talvetra.moment.config.MRecorderActions;
import com.talvetra.moment.model.VideoFragment;
import com.talvetra.moment.recorder.MultiRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilterPlus;

/**
 * The camera recorder: camera, preview, fragments, photos and camera controls go to the
 * MultiRecorder engine, beauty, presets and stickers to a RecorderFilterManager whose chain the
 * engine draws through and whose unused filters it destroys. It is also its own sticker model and
 * face data operator.
 */
public final class MultiRecorderImpl implements IMultiRecorder, IRecorderMaskModelOperator, ICVInfoListenerOperator {
    // Camera.Parameters flash modes by FLASH_MODE_* value.
    private static final String[] FLASH_MODES = {"off", "on", "auto"};
    /**
     * Created with the object, so the constructor can attach error reporting before prepare.
     */
    final MultiRecorder recorder = new MultiRecorder();
    // The manager keeps this list, so initFilters can fill it at any time.
    private final List<MMPresetFilter> presets = new ArrayList<>();
    /**
     * Null until prepare; every beauty, preset and sticker call goes through it.
     */
    private RecorderFilterManager filters;
    /**
     * Optional; adding and clearing stickers notify it only when it is set.
     */
    private StickerBlendFilter.StickerStateChangeListener stickerListener;
    /**
     * While true, focus touches stop setting metering areas.
     */
    private boolean faceMetering;

    public MultiRecorderImpl() {
        recorder.setOnErrorDotDataListener(new ErrorDotLevelOneListener());
    }

    @Override
    @Deprecated
    public boolean prepare(Activity context, MRConfig recorderConfig) {
        // Only the preview size, buffing type and whitening type carry over from the old config.
        return prepare(context, new MRSDKConfig.Builder(recorderConfig.getPreviewSize())
                .setBuffingType(recorderConfig.getBuffingType())
                .setWhiteningType(recorderConfig.getWhiteningType()).build());
    }

    /** Builds the filters and opens the back camera at the config's preview size. */
    @Override
    public boolean prepare(Activity context, MRSDKConfig recorderConfig) {
        // The manager gets the same presets list, and the filters are built before the engine is
        // handed their chain.
        filters = new RecorderFilterManager(context, new StickerAdjustFilter(), presets, recorderConfig);
        filters.multiRecorder = recorder;
        recorder.setFilter(filters.filterChain);
        recorder.setPreviewSize(recorderConfig.getPreviewSize());
        // Returns the engine's result for opening the back camera.
        return recorder.openCamera(false);
    }

    @Override
    public void setVisualSize(int surfaceWidth, int surfaceHeight) {
        recorder.setVisualSize(surfaceWidth, surfaceHeight);
    }

    @Override
    public void setPreviewDisplay(SurfaceHolder surfaceHolder) {
        recorder.setPreviewDisplay(surfaceHolder);
    }

    @Override
    public void setMediaOutPath(String path) {
        recorder.setMediaOutPath(path);
    }

    @Override
    public void startPreview() {
        recorder.startPreview();
    }

    @Override
    public void stopPreview() {
        recorder.stopPreview();
    }

    @Override
    public void setRecorderSpeed(final float recordSpeed) {
        recorder.setSpeed(recordSpeed);
    }

    @Override
    public void takePhoto(String picPath, MRecorderActions.OnTakePhotoListener onTakePhotoListener) {
        // Defaults: 4 bytes per pixel, quality and quality threshold both 100, side 0.
        takePhoto(picPath, 4, 100, 100, 0, onTakePhotoListener);
    }

    @Override
    public void takePhoto(String picPath, final int bytesPerPixel, final int quality, final int qualityThreshold, int side, MRecorderActions.OnTakePhotoListener listener) {
        recorder.takePhoto(picPath, bytesPerPixel, quality, qualityThreshold, side, listener);
    }

    /** Hands a readable music file to the engine. */
    @Override
    public boolean setMusic(String musicUrl, int bgmStartTime, int bgmDuration, boolean repeat) {
        // A missing or invalid file returns false and leaves any current music in place.
        if (!FileUtil.isValidFile(new File(musicUrl))) {
            return false;
        }
        recorder.setMusic(musicUrl, bgmStartTime, bgmDuration, repeat);
        return true;
    }

    @Override
    public boolean cancelMusic() {
        // Reports whether a music path was set, then clears it by passing a null path.
        boolean hadMusic = recorder.getMusicPath() != null;
        recorder.setMusic(null, 0, 0, false);
        return hadMusic;
    }

    @Override
    public void release() {
        recorder.release();
    }

    @Override
    public boolean isSupportFrontCamera() {
        // findCamera returns a negative value when there is no front-facing camera.
        return MultiRecorder.findCamera(true) >= 0;
    }

    @Override
    public boolean isFrontCamera() {
        return recorder.getCameraInfo().facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public void switchCamera() {
        // Reopens facing the other way, judged from the current camera's info.
        recorder.reopenCamera(!isFrontCamera());
    }

    /** Focuses, and meters unless face auto metering is on, on a rect in camera area coordinates. */
    @Override
    public void focusOnRect(final Rect centerRect, Camera.AutoFocusCallback autoFocusCallback) {
        // A weight of 1000 is the top of Camera.Area's 1..1000 range; the same single area serves
        // both focus and metering.
        List<Camera.Area> areas = Collections.singletonList(new Camera.Area(centerRect, 1000));
        editCamera(p -> {
            // Each kind of area is set only when the camera reports at least one supported area of
            // that kind.
            if (p.getMaxNumFocusAreas() > 0) {
                p.setFocusAreas(areas);
            }
            if (!faceMetering && p.getMaxNumMeteringAreas() > 0) {
                p.setMeteringAreas(areas);
            }
        });
        // Autofocus starts after the parameters are written, with the passed callback, which may
        // be null.
        recorder.getCamera().autoFocus(autoFocusCallback);
    }

    @Override
    public void focusOnTouch(double x, double y, int surfaceWidth, int surfaceHeight) {
        focusOnTouch(x, y, surfaceWidth, surfaceHeight, false);
    }

    /** Focuses on a 200 wide square of the camera's -1000..1000 area around the touch. */
    @Override
    public void focusOnTouch(double x, double y, int surfaceWidth, int surfaceHeight, boolean startAELocked) {
        // Maps the surface onto -1000..1000: x=540 on a 1080-wide surface gives cx=0 and a rect of
        // -100..100, while x=0 gives cx=-1000 and clamping shrinks the rect to -1000..-900.
        int cx = (int) (x / surfaceWidth * 2000 - 1000);
        int cy = (int) (y / surfaceHeight * 2000 - 1000);
        // The exposure lock is written in its own parameter round trip before the focus change.
        editCamera(p -> p.setAutoExposureLock(startAELocked));
        focusOnRect(new Rect(clamp(cx - 100, -1000, 1000), clamp(cy - 100, -1000, 1000),
                clamp(cx + 100, -1000, 1000), clamp(cy + 100, -1000, 1000)), null);
    }

    @Override
    public void setUseCameraVersion2(boolean useCameraVersion2) {
        recorder.setUseCameraVersion2(useCameraVersion2);
    }

    @Override
    public void setFlashMode(int flashMode) {
        // flashMode must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
        editCamera(p -> p.setFlashMode(FLASH_MODES[flashMode]));
    }

    @Override
    public boolean supportFlash() {
        return supportsFlashMode(FLASH_MODE_ON);
    }

    @Override
    public boolean supportAutoFlash() {
        return supportsFlashMode(FLASH_MODE_AUTO);
    }

    private boolean supportsFlashMode(int flashMode) {
        // The list is null when the camera has no flash, which reads as unsupported.
        List<String> modes = cameraParameters().getSupportedFlashModes();
        return modes != null && modes.contains(FLASH_MODES[flashMode]);
    }

    /** Closes and opens again the camera in use. */
    @Override
    public void resetCamera() {
        recorder.reopenCamera(isFrontCamera());
    }

    @Override
    public int getRotateDegree() {
        // Degrees the camera image is turned, as reported by its CameraInfo.
        return recorder.getCameraInfo().orientation;
    }

    @Override
    public void setSkinLevel(float level) {
        filters.setSkinLevel(level);
    }

    @Override
    public void setSkinLightingLevel(float level) {
        filters.setSkinLightLevel(level);
    }

    @Override
    public void setFilterIntensity(float intensity) {
        filters.setIntensity2(intensity);
    }

    @Override
    public void setNextDefaultIntensity(float intensity) {
        // Only stored on the manager; nothing else changes now.
        filters.defaultIntensity = intensity;
    }

    @Override
    public void setSkinAndLightingLevel(float skin, float lighting) {
        setSkinLevel(skin);
        setSkinLightingLevel(lighting);
    }

    @Override
    public void setFaceEyeScale(float level) {
        filters.setEyeScale(level);
    }

    @Override
    public void setFaceThinScale(float level) {
        filters.setThinFaceScale(level);
    }

    @Override
    public void setFaceEyeAndThinScale(float levelEye, float levelFace) {
        setFaceEyeScale(levelEye);
        setFaceThinScale(levelFace);
    }

    @Override
    public void setSlimmingScale(float level) {
        filters.setSlimmingScale(level);
    }

    @Override
    public void setLongLegScale(float level) {
        filters.setLongLegScale(level);
    }

    @Override
    public void startRecording() {
        startRecording(null);
    }

    @Override
    public void startRecording(MRecorderActions.OnRecordStartListener onRecordStartListener) {
        // The listener, if any, receives the engine's start result, whether true or false.
        boolean started = recorder.startRecording();
        if (onRecordStartListener != null) {
            onRecordStartListener.onRecordStart(started);
        }
    }

    @Override
    public void pauseRecording() {
        pauseRecording(null);
    }

    @Override
    public void pauseRecording(MRecorderActions.OnRecordStoppedListener onRecordStoppedListener) {
        recorder.pauseRecording();
        // Called right after the pause request, without checking the engine's state.
        if (onRecordStoppedListener != null) {
            onRecordStoppedListener.onRecordStop();
        }
    }

    @Override
    public boolean isRecording() {
        return recorder.isRecording();
    }

    @Override
    public boolean finishRecord(MRecorderActions.OnRecordFinishedListener onRecordFinishedListener) {
        // The caller's listener is wrapped before it reaches the engine, and the engine's result
        // is returned.
        return recorder.finishRecord(new RecordFinishedListenerWrapper(onRecordFinishedListener));
    }

    /** Stops recording and deletes every fragment. */
    @Override
    public void cancelRecording() {
        recorder.pauseRecording();
        while (getFragmentCount() > 0) {
            removeLast();
        }
    }

    @Override
    public void removeLast() {
        // Does nothing when there are no fragments; otherwise it removes the last entry of the
        // list from getVideoFragments and deletes its file, without checking whether the delete
        // succeeded.
        if (getFragmentCount() > 0) {
            new File(getVideoFragments().removeLast().getPath()).delete();
        }
    }

    @Override
    public LinkedList<VideoFragment> getVideoFragments() {
        return recorder.getVideoFragments();
    }

    @Override
    public long getTotalLength() {
        // Sum of every fragment's duration, or 0 when there are none.
        return getVideoFragments().stream().mapToLong(VideoFragment::getDuration).sum();
    }

    @Override
    public int getFragmentCount() {
        return getVideoFragments().size();
    }

    @Override
    public void setOnFirstFrameRenderedListener(MRecorderActions.OnFirstFrameRenderedListener listener) {
        recorder.setOnFirstFrameRenderedListener(listener);
    }

    @Override
    public void setOnErrorListener(MRecorderActions.OnErrorListener listener) {
        recorder.setOnErrorListener(listener);
    }

    @Override
    public void setOnCameraSetListener(ICamera.onCameraSetListener listener) {
        recorder.setOnCameraSetListener(listener);
    }

    @Override
    public void setStickerStateChangeListener(StickerBlendFilter.StickerStateChangeListener listener) {
        stickerListener = listener;
    }

    @Override
    public void initFilters(List<MMPresetFilter> filterBundleList) {
        presets.clear();
        presets.addAll(filterBundleList);
    }

    @Override
    public void setFilterOrientation(boolean orientation) {
        filters.setVerticalSplit(orientation);
    }

    /** Shows the preset alone; with autoAdjustIntensity the manager picks the intensity. */
    @Override
    public void changeToFilter(final int filterIndex, final boolean autoAdjustIntensity, final float intensity) {
        filters.switchFilter(filterIndex, false, 1f);
        if (!autoAdjustIntensity) {
            filters.setIntensity2(intensity);
        }
    }

    @Override
    @Deprecated
    public void addFilter(final BasicFilter basicFilter, boolean before) {
        // With before set, the filter goes to the head of the chain; otherwise it goes to the end.
        if (before) {
            filters.filterChain.addHeadFilter(basicFilter);
        } else {
            filters.filterChain.addEndFilter(basicFilter);
        }
    }

    @Override
    @Deprecated
    public boolean addMaskModel(final MaskModel maskModel) {
        // A null model is refused with false, and the listener is not notified.
        if (maskModel == null) {
            return false;
        }
        StickerBlendFilter sticker = new StickerBlendFilter();
        sticker.setMaskModel(maskModel);
        filters.getStickerSingleLineGroup().addEndFilter(sticker);
        stickerStateChanged(true);
        return true;
    }

    /** Takes every sticker off the sticker line; the engine destroys them. */
    @Override
    public void clearMaskModel() {
        SingleLineGroupFilterPlus line = filters.getStickerSingleLineGroup();
        for (BasicFilter filter : line.getFilters()) {
            // Only sticker blend filters leave the line; any other filter on it stays.
            if (filter instanceof StickerBlendFilter) {
                line.removeFilterFromLine(filter);
                filters.recycleFilter(filter);
            }
        }
        // The listener hears false even when no sticker was present.
        stickerStateChanged(false);
    }

    private void stickerStateChanged(boolean showing) {
        if (stickerListener != null) {
            stickerListener.onStickerStateChanged(showing);
        }
    }

    @Override
    public boolean isSupportZoom() {
        // Reads the live camera parameters on each call, as do the other getters.
        return cameraParameters().isZoomSupported();
    }

    @Override
    public void setZoomLevel(int zoomLevel) {
        editCamera(p -> {
            if (p.isZoomSupported()) {
                // Example: with a max zoom of 30, 45 becomes 30 and -5 becomes 0; if zoom is
                // unsupported, the parameters are written back as read.
                p.setZoom(clamp(zoomLevel, 0, p.getMaxZoom()));
            }
        });
    }

    @Override
    public int getCurrentZoomLevel() {
        return cameraParameters().getZoom();
    }

    @Override
    public int getMaxZoomLevel() {
        return cameraParameters().getMaxZoom();
    }

    @Override
    public IRecorderFilterGroupGetter getRecorderFilterGroupGetter() {
        return filters;
    }

    @Override
    public IRecorderMaskModelOperator getRecorderMaskModelOperator() {
        return this;
    }

    @Override
    public ICVInfoListenerOperator getCVInfoListenerOperator() {
        return this;
    }

    /** With the face rig on, each frame's face data goes to the filter chain. */
    @Override
    public void setUseFaceRig(final boolean enable) {
        // Passing false sets null, so frames stop sending face data to the chain.
        recorder.setFaceDataTarget(enable ? filters.filterChain : null);
    }

    /** With it on, metering follows the camera's own (face) metering instead of focus touches. */
    @Override
    public void setEnableFaceAutoMetering(boolean enable) {
        faceMetering = enable;
        if (enable) {
            // A null metering list hands metering back to the camera; turning the option off
            // clears nothing, and later touches set areas again.
            editCamera(p -> p.setMeteringAreas(null));
        }
    }

    @Override
    public boolean isSupportExposureAdjust() {
        Camera.Parameters p = cameraParameters();
        // A range of 0..0 means exposure adjustment is not supported.
        return p.getMinExposureCompensation() != 0 || p.getMaxExposureCompensation() != 0;
    }

    @Override
    public void setExposureCompensation(int exposure) {
        // Example: with a range of -12..12, a request of 20 is set as 12.
        editCamera(p -> p.setExposureCompensation(
                clamp(exposure, p.getMinExposureCompensation(), p.getMaxExposureCompensation())));
    }

    @Override
    public int getMaxExposureCompensation() {
        return cameraParameters().getMaxExposureCompensation();
    }

    @Override
    public int getMinExposureCompensation() {
        return cameraParameters().getMinExposureCompensation();
    }

    @Override
    public void switchCameraResolution(Size previewSize) {
        // Passes the size straight to the engine, as prepare does.
        recorder.setPreviewSize(previewSize);
    }

    /** Face shape adjusting needs the face detection module. */
    @Override
    public boolean isEnableBeautyFaceAdjust() {
        return MediaModuleGlobalConfig.hasCV();
    }

    @Override
    public void setPreviewInfoListener(MultiRecorder.cameraPreviewInfo listener) {
        recorder.setPreviewInfoListener(listener);
    }

    private Camera.Parameters cameraParameters() {
        // Camera.getParameters returns a new Parameters object on each call, so getters see the
        // current values.
        return recorder.getCamera().getParameters();
    }

    private void editCamera(Consumer<Camera.Parameters> change) {
        // Read, change, write back: edits to a Parameters object take effect only through
        // setParameters.
        Camera.Parameters parameters = cameraParameters();
        change.accept(parameters);
        recorder.getCamera().setParameters(parameters);
    }

    private static int clamp(int value, int min, int max) {
        // Example: clamp(1100, -1000, 1000) is 1000; if min exceeds max, the result is min.
        return Math.max(min, Math.min(value, max));
    }
}
