/*
 * Static entry point of the media module. init stores the RecorderInitConfig, sets up the toast
 * and context helpers, optionally starts the computer-vision center and records the app id.
 * Factory methods then build a new recorder, video processor, image processor or offscreen segment
 * renderer on each call. Each factory except the offscreen one logs an event first. Separate
 * static methods switch file and console logging on or off.
 */
package com.mm.mediasdk;

import android.app.Application;
import android.text.TextUtils;

import com.core.glcore.config.MediaModuleGlobalConfig;
import com.cosmos.mdlog.MDLog;
import com.cosmos.mdlog.XLogImpl;
import com.talvetra.baseutil.ContextHolder;
import com.talvetra.cvcenter.CVCenter;
import com.mm.base.SDKConfig;
import com.mm.base.VersionUtil;
import com.mm.mediasdk.cv.CVInitListener;
import com.mm.mediasdk.bean.RecorderInitConfig;
import com.mm.mediasdk.gl.offscreen.IOffScreenSegmentRenderProcess;
import com.mm.mediasdk.gl.offscreen.OffscreenSegmentRenderProcess;
import com.mm.mediasdk.log.MediaLog;
import com.mm.mmutil.app.AppContext;
import com.mm.mmutil.toast.Toaster;

/**
 * Manager entrance class for media module
 */
public class MoMediaManager {
    /**
     * This is written by init and read as a static. volatile makes a config set on one thread
     * visible to readers on other threads.
     */
    public volatile static RecorderInitConfig sConfig;

    /**
     * The constructor is private and nothing here calls it, so the class is used only through its
     * static methods.
     */
    private MoMediaManager() {
    }


    /**
     * Initialization
     *
     * @param application
     * @param config
     */
    public static void init(final Application application, final RecorderInitConfig config) {
        // The config is stored before any of the helper setups below run.
        sConfig = config;

        initExclude();

        Toaster.doEnable(application); // 初始化toast
        AppContext.init(application);
        ContextHolder.init(application);
        // The CV center is set up only when the global config reports CV support. Otherwise this
        // block and its detector preparation are skipped entirely.
        if (MediaModuleGlobalConfig.hasCV()) {
            CVCenter.getInstance().init(application, new CVInitListener(config.getAppId()));
            // Detector preparation is requested right after init, with null as the first argument
            // and a fixed int array.
            CVCenter.getInstance().prepareDetector(null, new int[]{12, 5, 2, 10, 3});
        }
        SDKConfig.setAppid(config.getAppId());
    }

    /**
     * Initialization
     *
     * @param application
     * @param appId
     */
    @Deprecated
    public static void init(final Application application, final String appId) {
        // This deprecated overload builds a RecorderInitConfig from the app id and the host app's
        // version code and name, then delegates, so both paths end in the same setup.
        RecorderInitConfig config = new RecorderInitConfig.Builder(appId)
                .setUserVersionCode(VersionUtil.getVersionCode(application.getApplicationContext()))
                .setUserVersionName(VersionUtil.getVersionName(application.getApplicationContext()))
                .build();
        init(application, config);
    }


    /**
     * Currently does nothing.
     */
    private static void initExclude() {
    }

    /**
     * openlog or not
     * @param enable
     */
    public static void openLogAnalyze(boolean enable) {
        MediaLog.logAnalyzeEnabled = enable;
    }

    /**
     * create MultiRecorder
     *
     * @return Recorder
     */
    public static IMultiRecorder createRecorder() {
        // Each factory logs its own event code and returns a new instance, so repeated calls never
        // share an object.
        MediaLog.logEvent(1);
        return new MultiRecorderImpl();
    }

    /**
     * create VideoProcessor
     *
     * @return Editor
     */
    public static IVideoProcessor createVideoProcessor() {
        MediaLog.logEvent(2);
        return new VideoProcessorImpl();
    }

    /**
     * create ImageProcessor
     */
    public static IImageProcess createImageProcessor() {
        MediaLog.logEvent(3);
        return new ImageProcessorImpl();
    }

    /**
     * create OffScreenSegmentRenderProcess
     */
    public static IOffScreenSegmentRenderProcess createOffScreenSegmentRenderProcess() {

        // Unlike the other factories, this one logs no event.
        return new OffscreenSegmentRenderProcess();
    }


    /**
     * Opens file logging under the given path, if any, and turns on console logging
     *
     * @param filePath
     */
    public static void openLog(String filePath) {
        // A null or empty path skips file logging, but the lines after the if block still turn on
        // console output.
        if (!TextUtils.isEmpty(filePath)) {
            XLogImpl.open(true, 0, null, filePath, "mdlog_");
            // The maximum file size computes to 30 * 10 * 1024 = 307200.
            XLogImpl.appenderSetMaxFileSize(30 * 10 * 1024); //file size
            MDLog.setLogImp(new XLogImpl());
        }
        MDLog.setOpenStackInfo(true);
        MDLog.setConsoleLogOpen(true);
        // openLog sets level 0 and closeLogcat sets level 7, so the two calls undo each other's
        // level and console settings.
        MDLog.setLevel(0);
    }

    /**
     * closeLogcat
     */
    public static void closeLogcat() {
        MDLog.setConsoleLogOpen(false);
        MDLog.setLevel(7);
    }

    /**
     * MomoCamere Listener for register callback
     */
    public interface RegisterCallback {
        /**
         * The callback reports success with a tip string and failure with an int error code.
         */
        void onRegisterSuccess(String tip);

        void onRegisterFailed(int errorcode);
    }

}
