/*
 * Runs the media library end to end inside a Robolectric test. It first initialises the manager
 * and its log under the app's files folder. It then drives one recorder, one video processor, one
 * image processor and one offscreen segment renderer in turn, making each job's input on the spot:
 * a registered camera, a file of zero bytes and a blue bitmap. Every result or callback is printed
 * through one helper. Order matters where work is queued: the image job is only posted to the main
 * looper, so the looper is idled before release, and the offscreen capture is awaited on a latch.
 */
package com.mm.mediasdk.example;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;

import com.core.glcore.config.Size;
import com.mm.mediasdk.IImageProcess;
import com.mm.mediasdk.IMultiRecorder;
import com.mm.mediasdk.IVideoProcessor;
import com.mm.mediasdk.MoMediaManager;
import com.mm.mediasdk.bean.MRSDKConfig;
import com.mm.mediasdk.bean.RecorderInitConfig;
import com.mm.mediasdk.gl.offscreen.IOffScreenSegmentRenderProcess;
import com.talvetra.moment.config.MRecorderActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import project.android.imageprocessing.FastImageGLTextureView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's part, in the Robolectric host: start the library, open its log, then one job of each
 * factory on input made here, printing what each returns or reports.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaExample {

    /**
     * Every report goes through here as "example: <step>: <result>", using the result's toString.
     */
    private static void print(String what, Object result) {
        System.out.println("example: " + what + ": " + result);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = app.getFilesDir();
        // Initialisation comes first, before the log is opened and before any factory below is
        // called.
        MoMediaManager.init(app, new RecorderInitConfig.Builder("example").setUserVersionCode(1)
                .setUserVersionName("1.0").build());
        MoMediaManager.openLog(new File(dir, "log").getPath());

        // The host's back camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // setup() takes the activity through create, start and resume, so prepare receives a
        // running Activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IMultiRecorder recorder = MoMediaManager.createRecorder();
        // prepare opens the back camera registered above at 640x480, and its boolean result is
        // printed.
        print("recorder prepared", recorder.prepare(activity, new MRSDKConfig.Builder(new Size(640, 480)).build()));
        recorder.setMediaOutPath(new File(dir, "record.mp4").getPath());
        recorder.startPreview();
        // Two start/pause cycles, each recording for about 300 ms, run before the fragment count
        // and total length are read.
        for (int i = 0; i < 2; i++) {
            recorder.startRecording();
            SystemClock.sleep(300);
            recorder.pauseRecording();
        }
        print("fragments", recorder.getFragmentCount() + ", " + recorder.getTotalLength() + " ms");
        // Results arrive only through this listener: progress in percent, then either the output
        // file's size or an error string.
        recorder.finishRecord(new MRecorderActions.OnRecordFinishedListener() {
            public void onFinishingProgress(int percent) {
                print("record progress", percent + "%");
            }

            public void onRecordFinished() {
                print("record finished", new File(dir, "record.mp4").length() + " bytes");
            }

            public void onFinishError(String errStr) {
                print("record error", errStr);
            }
        });
        recorder.release();

        File source = new File(dir, "source.mp4");
        // prepareVideo is given an existing file of 10000 zero bytes, and whatever it returns is
        // printed as is.
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(new byte[10000]);
        }
        File export = new File(dir, "export.mp4");
        IVideoProcessor editor = MoMediaManager.createVideoProcessor();
        editor.setOnStatusListener(new MRecorderActions.OnProcessProgressListener() {
            public void onProcessProgress(float progress) {
                print("export progress", progress);
            }

            public void onProcessFinished() {
                print("export finished", export.length() + " bytes");
            }
        });
        editor.setOnProcessErrorListener((what, extra, msg) -> print("export error", msg));
        print("video prepared", editor.prepareVideo(source.getPath(), null, 0, 0, 0, 0));
        editor.makeVideo(export.getPath());
        editor.release();

        // This one 64x48 solid blue ARGB image feeds both the image processor and the offscreen
        // renderer.
        Bitmap image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        IImageProcess editorOfImage = MoMediaManager.createImageProcessor();
        // With no preview size passed, the processor renders at the image's own 64x48.
        print("image opened", editorOfImage.init(app, image, new FastImageGLTextureView(app), null));
        editorOfImage.setImageProcessListener(new IImageProcess.ImageProcessListener() {
            public void onProcessCompleted(String path) {
                print("image saved", path);
            }

            public void onProcessFailed() {
                print("image failed", "");
            }
        });
        // No mask, turned 90 degrees and not mirrored, so the saved PNG is 48x64; the job is only
        // posted to the main looper here.
        editorOfImage.startImageProcess(image, null, 90, 0);
        // Runs the posted saving job now, so the completed or failed callback prints before
        // release.
        shadowOf(Looper.getMainLooper()).idle();
        editorOfImage.release();

        IOffScreenSegmentRenderProcess offscreen = MoMediaManager.createOffScreenSegmentRenderProcess();
        offscreen.init(image);
        // The capture callback counts this down; await gives up after 10 seconds, and the run goes
        // on to release either way.
        CountDownLatch captured = new CountDownLatch(1);
        offscreen.capture(frame -> {
            print("offscreen frame", frame.getWidth() + "x" + frame.getHeight());
            captured.countDown();
        });
        captured.await(10, TimeUnit.SECONDS);
        offscreen.release();
    }
}
