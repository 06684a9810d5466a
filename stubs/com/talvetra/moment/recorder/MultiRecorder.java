/*
 * Stand-in for the recorder and editor engine "com.talvetra.moment" (no registry serves it):
 * the camera and encoder engine (a device: plain stand-in). Its camera is android.hardware.Camera;
 * each preview frame first destroys the filters queued for it. It keeps the filter chain (destroyed
 * on release), the music with its start, duration and repeat, the camera version flag and the
 * photo settings, but draws and encodes nothing: the frame is a blank bitmap, a fragment is that
 * frame as a JPEG with its length, and finishing joins the fragment files into the media out path.
 */
package com.talvetra.moment.recorder;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.core.glcore.camera.ICamera;
import com.core.glcore.config.Size;
import com.core.glcore.cv.MMCVInfo;
import com.momo.mcamera.dokibeauty.DokiSingleLineGroupFilter;
import com.talvetra.moment.config.MRecorderActions;
import com.talvetra.moment.model.VideoFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.filter.BasicFilter;

public class MultiRecorder {
    private static final int ERROR = 1;
    private final List<BasicFilter> filtersToDestroy = new CopyOnWriteArrayList<>();
    private final LinkedList<VideoFragment> fragments = new LinkedList<>();
    private final Camera.CameraInfo info = new Camera.CameraInfo();
    private Camera camera;
    private Size previewSize;
    private SurfaceHolder holder;
    private int visualWidth;
    private int visualHeight;
    private boolean previewing;
    private boolean firstFrame;
    private String outPath;
    private float speed = 1f;
    private long recordStart = -1;
    private BasicFilter filter;
    private String musicPath;
    private int musicStartTime;
    private int musicDuration;
    private boolean musicRepeat;
    private boolean useCameraVersion2;
    private int photoBytesPerPixel;
    private int photoQualityThreshold;
    private DokiSingleLineGroupFilter faceDataTarget;
    private MRecorderActions.OnErrorDotDataListener errorDotListener;
    private MRecorderActions.OnErrorListener errorListener;
    private MRecorderActions.OnFirstFrameRenderedListener firstFrameListener;
    private ICamera.onCameraSetListener cameraSetListener;
    private cameraPreviewInfo previewInfoListener;

    public void addFilterToDestroy(BasicFilter filter) {
        filtersToDestroy.add(filter);
    }

    /** The id of the first camera facing that way, or -1. */
    public static int findCamera(boolean front) {
        Camera.CameraInfo found = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, found);
            if ((found.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == front) {
                return id;
            }
        }
        return -1;
    }

    /** Opens the camera facing that way at the preview size; a failure goes to the error listeners. */
    public boolean openCamera(boolean front) {
        int id = findCamera(front);
        try {
            if (id < 0) {
                throw new RuntimeException("no " + (front ? "front" : "back") + " camera");
            }
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            error("camera " + id + " can't open: " + e.getMessage());
            return false;
        }
        Camera.getCameraInfo(id, info);
        setPreviewSize(previewSize);
        if (cameraSetListener != null) {
            cameraSetListener.onCameraSet(camera);
        }
        return true;
    }

    /** Closes the camera and opens the one facing that way, previewing again if it was. */
    public void reopenCamera(boolean front) {
        boolean wasPreviewing = previewing;
        closeCamera();
        if (openCamera(front) && wasPreviewing) {
            startPreview();
        }
    }

    public void setPreviewSize(Size size) {
        previewSize = size;
        if (camera == null || size == null) {
            return;
        }
        boolean wasPreviewing = previewing;
        stopPreview();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(size.getWidth(), size.getHeight());
        camera.setParameters(parameters);
        if (wasPreviewing) {
            startPreview();
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public Camera.CameraInfo getCameraInfo() {
        return info;
    }

    public void setVisualSize(int width, int height) {
        visualWidth = width;
        visualHeight = height;
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
        this.holder = holder;
    }

    public void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            error(e.toString());
        }
        camera.setPreviewCallback((data, c) -> onFrame(data));
        camera.startPreview();
        previewing = true;
        firstFrame = true;
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (previewInfoListener != null) {
            previewInfoListener.onPreviewInfo(size.width, size.height);
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
        previewing = false;
    }

    /** The filter every preview and recorded frame is drawn through. */
    public void setFilter(BasicFilter filter) {
        this.filter = filter;
    }

    public BasicFilter getFilter() {
        return filter;
    }

    /** Closes the camera and destroys the filter chain. */
    public void release() {
        closeCamera();
        if (filter != null) {
            filter.destroy();
        }
    }

    private void closeCamera() {
        stopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    private void onFrame(byte[] data) {
        for (BasicFilter filter : filtersToDestroy) {
            filter.destroy();
            filtersToDestroy.remove(filter);
        }
        if (faceDataTarget != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            MMCVInfo cvInfo = new MMCVInfo();
            cvInfo.setFrameData(data);
            cvInfo.setWidth(size.width);
            cvInfo.setHeight(size.height);
            cvInfo.setFrontCamera(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
            cvInfo.setCameraDegree(info.orientation);
            faceDataTarget.setMMCVInfo(cvInfo);
        }
        if (firstFrame && firstFrameListener != null) {
            firstFrameListener.onFirstFrameRendered();
        }
        firstFrame = false;
    }

    /** Each frame's face data goes to this filter line; null stops it. */
    public void setFaceDataTarget(DokiSingleLineGroupFilter target) {
        faceDataTarget = target;
    }

    public void setMediaOutPath(String path) {
        outPath = path;
    }

    /** A null path means no music. */
    public void setMusic(String path, int startTime, int duration, boolean repeat) {
        musicPath = path;
        musicStartTime = startTime;
        musicDuration = duration;
        musicRepeat = repeat;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public int getMusicStartTime() {
        return musicStartTime;
    }

    public int getMusicDuration() {
        return musicDuration;
    }

    public boolean isMusicRepeat() {
        return musicRepeat;
    }

    public void setUseCameraVersion2(boolean useCameraVersion2) {
        this.useCameraVersion2 = useCameraVersion2;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public boolean startRecording() {
        if (!previewing || isRecording()) {
            return false;
        }
        recordStart = SystemClock.uptimeMillis();
        return true;
    }

    public boolean isRecording() {
        return recordStart >= 0;
    }

    /** Closes the fragment being recorded; its length is the time recorded over the speed. */
    public void pauseRecording() {
        if (!isRecording()) {
            return;
        }
        long length = (long) ((SystemClock.uptimeMillis() - recordStart) / speed);
        recordStart = -1;
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            File file = File.createTempFile("fragment", ".jpg");
            writeFrame(file.getPath(), size.width, size.height, 100);
            fragments.add(new VideoFragment(file.getPath(), length));
        } catch (IOException e) {
            error(e.toString());
        }
    }

    public LinkedList<VideoFragment> getVideoFragments() {
        return fragments;
    }

    /** Joins the fragments into the media out path, telling the progress after each one. */
    public boolean finishRecord(MRecorderActions.OnRecordFinishedListener listener) {
        pauseRecording();
        if (fragments.isEmpty()) {
            listener.onFinishError("nothing recorded");
            return false;
        }
        try (OutputStream out = new FileOutputStream(outPath)) {
            for (int i = 0; i < fragments.size(); i++) {
                out.write(Files.readAllBytes(Paths.get(fragments.get(i).getPath())));
                listener.onFinishingProgress((i + 1) * 100 / fragments.size());
            }
        } catch (IOException e) {
            listener.onFinishError(e.toString());
            return false;
        }
        listener.onRecordFinished();
        return true;
    }

    /** Writes the frame shown on the surface as a JPEG; a side above 0 is its longer side. */
    public void takePhoto(String path, int bytesPerPixel, int quality, int qualityThreshold, int side, MRecorderActions.OnTakePhotoListener listener) {
        photoBytesPerPixel = bytesPerPixel;
        photoQualityThreshold = qualityThreshold;
        float scale = side > 0 ? (float) side / Math.max(visualWidth, visualHeight) : 1f;
        Exception failure = null;
        try {
            writeFrame(path, Math.round(visualWidth * scale), Math.round(visualHeight * scale), quality);
        } catch (IOException | RuntimeException e) {
            failure = e;
        }
        listener.onTakePhotoComplete(failure == null ? 0 : -1, failure);
    }

    private static void writeFrame(String path, int width, int height, int quality) throws IOException {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(path)) {
            frame.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        frame.recycle();
    }

    private void error(String msg) {
        if (errorDotListener != null) {
            errorDotListener.onError(ERROR, msg);
        }
        if (errorListener != null) {
            errorListener.onError(ERROR, 0, msg);
        }
    }

    public void setOnErrorDotDataListener(MRecorderActions.OnErrorDotDataListener listener) {
        errorDotListener = listener;
    }

    public void setOnErrorListener(MRecorderActions.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnFirstFrameRenderedListener(MRecorderActions.OnFirstFrameRenderedListener listener) {
        firstFrameListener = listener;
    }

    public void setOnCameraSetListener(ICamera.onCameraSetListener listener) {
        cameraSetListener = listener;
    }

    public void setPreviewInfoListener(cameraPreviewInfo listener) {
        previewInfoListener = listener;
    }

    public interface cameraPreviewInfo {
        void onPreviewInfo(int width, int height);
    }
}
