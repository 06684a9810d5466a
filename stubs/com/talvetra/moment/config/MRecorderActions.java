/*
 * Stand-in for the recorder and editor engine "com.talvetra.moment" (no registry serves it):
 * the listeners through which the engine reports.
 */
package com.talvetra.moment.config;

public class MRecorderActions {

    public interface OnRecordFinishedListener {
        void onFinishingProgress(int percent);

        void onRecordFinished();

        void onFinishError(String errStr);
    }

    public interface OnProcessProgressListener {
        void onProcessProgress(float progress);

        void onProcessFinished();
    }

    public interface OnErrorDotDataListener {
        void onError(int recorderError, String recorderErrorStr);

        void onError(int recorderError, String recorderErrorStr, String source);
    }

    public interface OnTakePhotoListener {
        void onTakePhotoComplete(int status, Exception e);
    }

    public interface OnRecordStartListener {
        void onRecordStart(boolean success);
    }

    public interface OnRecordStoppedListener {
        void onRecordStop();
    }

    public interface OnFirstFrameRenderedListener {
        void onFirstFrameRendered();
    }

    public interface OnErrorListener {
        void onError(int what, int extra, String msg);
    }

    public interface DataProcessListener {
        void onProcessFinished(String path);
    }

    public interface OnProcessErrorListener {
        void onErrorCallback(int what, int extra, String msg);
    }

    public interface OnPlayingStatusListener {
        void onPlayingStatusChanged(boolean playing);
    }
}
