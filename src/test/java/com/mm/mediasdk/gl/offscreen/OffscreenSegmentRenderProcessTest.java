/*
 * Robolectric tests for the offscreen segmentation render process that MoMediaManager creates,
 * driving it through init with a bitmap, switchInnerFilter, capture and release. Every test uses
 * the process field, and reset releases it afterwards and clears the static MoMediaManager config
 * and SegmentHelper model path, so no static state leaks into the next test. capture records the
 * thread its callback ran on, and the thread tests read that record.
 */
package com.mm.mediasdk.gl.offscreen;

import android.graphics.Bitmap;

import com.core.glcore.util.SegmentHelper;
import com.mm.mediasdk.MoMediaManager;
import com.mm.mediasdk.bean.RecorderInitConfig;
import com.momo.mcamera.dokibeauty.DokiSingleLineGroupFilter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import project.android.imageprocessing.filter.BasicFilter;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class OffscreenSegmentRenderProcessTest {
    private final IOffScreenSegmentRenderProcess process = MoMediaManager.createOffScreenSegmentRenderProcess();
    /**
     * Volatile because the capture callback writes it on another thread and the test thread reads
     * it.
     */
    private volatile Thread renderThread;

    @After
    public void reset() {
        process.release();
        MoMediaManager.sConfig = null;
        SegmentHelper.setModelPath(null);
    }

    private Bitmap capture() throws Exception {
        LinkedBlockingQueue<Bitmap> frames = new LinkedBlockingQueue<>();
        process.capture(bitmap -> {
            renderThread = Thread.currentThread();
            frames.add(bitmap);
        });
        // The callback has 5 seconds to deliver a frame, and then 200 ms more must pass with
        // nothing queued, so one capture call must give exactly one callback.
        Bitmap frame = frames.poll(5, TimeUnit.SECONDS);
        assertNull(frames.poll(200, TimeUnit.MILLISECONDS));
        return frame;
    }

    @Test
    public void initHandsTheBitmapsRgbToTheLine() throws Exception {
        Bitmap bitmap = bitmap(2, 2);
        // Pixels are ARGB ints; for example 0xFFFA8000 has alpha FF, red FA (250), green 80 (128)
        // and blue 00.
        bitmap.setPixels(new int[]{0xFF010203, 0xFF040506, 0xFF070809, 0xFFFA8000}, 0, 2, 0, 0, 2, 2);
        BasicFilter inner = new BasicFilter();
        process.init(bitmap);
        process.switchInnerFilter(inner);
        capture();
        // The line is the inner filter's first target, read after a capture has run.
        DokiSingleLineGroupFilter line = (DokiSingleLineGroupFilter) inner.getTargets().get(0);
        // The frame data is three bytes per pixel in RGB order, row by row, with alpha dropped, so
        // 0xFFFA8000 gives 250, 128, 0; the casts are needed because bytes above 127 do not fit a
        // signed byte literal.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, (byte) 250, (byte) 128, 0},
                line.getMMCVInfo().getFrameData());
    }

    @Test
    public void initSetsTheModelPathOnlyForAValidFile() throws Exception {
        MoMediaManager.init(RuntimeEnvironment.getApplication(), new RecorderInitConfig.Builder("a").build());
        // Checked in three states: missing, a directory, then a one-byte file; only the file sets
        // the model path.
        File model = new File(RuntimeEnvironment.getApplication().getFilesDir(), "model/mmcv_android_mace_moment_sg_model");
        initAndRelease();
        assertNull(SegmentHelper.getModelPath());
        model.mkdirs();
        initAndRelease();
        assertNull(SegmentHelper.getModelPath());
        // The directory has to be removed before a file can be written at the same path.
        model.delete();
        Files.write(model.toPath(), new byte[]{1});
        initAndRelease();
        assertEquals(model.getAbsolutePath(), SegmentHelper.getModelPath());
    }

    /**
     * Uses its own process so the shared field stays untouched, and releases it at once.
     */
    private static void initAndRelease() {
        IOffScreenSegmentRenderProcess other = MoMediaManager.createOffScreenSegmentRenderProcess();
        other.init(bitmap(4, 4));
        other.release();
    }

    private static Bitmap bitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void switchInnerFilterReplacesTheLastFilter() {
        BasicFilter first = new BasicFilter();
        BasicFilter second = new BasicFilter();
        process.init(bitmap(4, 4));
        process.switchInnerFilter(first);
        process.switchInnerFilter(second);
        // The new inner filter's line holds only the second filter, and the first filter has no
        // targets left, so the old filter is detached.
        assertEquals(List.of(second), ((DokiSingleLineGroupFilter) second.getTargets().get(0)).getFilters());
        assertTrue(first.getTargets().isEmpty());
    }

    @Test
    public void captureGivesOneFrameOfTheInputSizeOnTheRenderThread() throws Exception {
        process.init(bitmap(8, 6));
        Bitmap frame = capture();
        assertEquals(8, frame.getWidth());
        assertEquals(6, frame.getHeight());
        assertNotSame(Thread.currentThread(), renderThread);
    }

    @Test
    public void releaseEndsTheRenderThread() throws Exception {
        process.init(bitmap(4, 4));
        capture();
        process.release();
        // Waits at most 5 seconds, so a render thread that never ends fails the assertion instead
        // of hanging the test.
        renderThread.join(5000);
        assertFalse(renderThread.isAlive());
    }
}
