/*
 * Robolectric tests for ImageProcessorImpl, obtained from MoMediaManager and opened on a solid
 * blue bitmap bound to one FastImageGLTextureView per test instance. Each test calls the
 * processor's public methods and then reads its package fields (filterManager, source,
 * overlayFilter) to check the chain size, preset and beauty filters, saved output files and
 * segment overlays. Native graphics mode gives real Bitmap pixels and PNG encoding, so the saved
 * images can be decoded and checked pixel by pixel.
 */
package com.mm.mediasdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.core.glcore.config.Size;
import com.mm.mediasdk.filters.SegmentBitmaps;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.mask.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.FastImageGLTextureView;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilter;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageProcessorImplTest {
    /**
     * JUnit builds a new test instance for every test, so each test gets its own
     * application-backed view and a pipeline that no other test has touched.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final FastImageGLTextureView view = new FastImageGLTextureView(context);

    /**
     * The image is filled with blue so that later pixel checks can tell untouched source pixels
     * from marked ones (red) or masked ones (alpha).
     */
    private static Bitmap bitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        return bitmap;
    }

    /**
     * The cast exposes the implementation's package fields to the assertions; init must succeed
     * here, or the test stops before any behaviour is checked.
     */
    private ImageProcessorImpl open(Bitmap bitmap) {
        ImageProcessorImpl processor = (ImageProcessorImpl) MoMediaManager.createImageProcessor();
        assertTrue(processor.init(context, bitmap, view, null));
        return processor;
    }

    @Test
    public void opensAnImage() throws Exception {
        // A 6x4 PNG on disk; its width of 6 differs from every bitmap size used in the test, so
        // the width assertions show which source the chain was sized from.
        File file = new File(context.getCacheDir(), "image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap(6, 4).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageProcessorImpl p = open(bitmap(2, 2));
        // init wires the filter manager to the pipeline owned by the view it was given.
        assertSame(view.getPipeline(), p.filterManager.pipeline);
        // A path with no file behind it makes init return false rather than open an empty source.
        assertFalse(p.init(context, file.getPath() + ".missing", view, null));
        assertTrue(p.init(context, file.getPath(), view, null));
        // With no explicit size the chain takes the decoded file's width (6); passing Size(3, 2),
        // or Size(5, 5) for a bitmap, overrides it.
        assertEquals(6, p.filterManager.filterChain.getWidth());
        assertTrue(p.init(context, file.getPath(), view, null, new Size(3, 2)));
        assertEquals(3, p.filterManager.filterChain.getWidth());
        Bitmap image = bitmap(2, 2);
        assertTrue(p.init(context, image, view, null, new Size(5, 5)));
        assertEquals(5, p.filterManager.filterChain.getWidth());
        // A path is decoded into a new source (width 6), while a Bitmap argument is kept as the
        // very same instance.
        p.updateSourceImage(file.getPath());
        assertEquals(6, p.source.getWidth());
        p.updateSourceImage(image);
        assertSame(image, p.source);
        // release stops the view's pipeline from rendering, and onResume starts it again.
        p.release();
        assertFalse(view.getPipeline().isRendering());
        p.onResume();
        assertTrue(view.getPipeline().isRendering());
    }

    @Test
    public void presets() {
        // Three presets where only the middle one yields a known filter, so the group built for
        // index 1 can be identified by its first filter.
        ImageProcessorImpl p = open(bitmap(4, 4));
        BasicFilter marker = new BasicFilter();
        p.initFilters(List.of(new MMPresetFilter(), new MMPresetFilter() {
            @Override
            public List<BasicFilter> getFilterList() {
                return new ArrayList<>(List.of(marker));
            }
        }, new MMPresetFilter()));
        // With the flag set to true, the pending default of 0.3 is used instead of the 0.9 passed
        // to changeToFilter.
        p.setNextDefaultIntensity(0.3f);
        p.changeToFilter(1, true, 0.9f);
        SingleLineGroupFilter current = (SingleLineGroupFilter) p.filterManager.currentFilter;
        assertSame(marker, current.getFilters().get(0));
        assertEquals(0.3f, current.getIntensity(), 0);
        p.setFilterIntensity(0.6f);
        assertEquals(0.6f, current.getIntensity(), 0);
        // With the flag set to false, the passed intensity of 0.8 is applied directly.
        p.changeToFilter(2, false, 0.8f);
        assertEquals(0.8f, ((SingleLineGroupFilter) p.filterManager.currentFilter).getIntensity(), 0);
        // true selects a vertical split on the manager's split filter.
        p.setFilterOrientation(true);
        assertTrue(p.filterManager.splitChangeFilter.isVSplit());
    }

    @Test
    public void beauty() {
        // The beauty line's order is fixed: index 0 is face warp, 1 big eye, 2 skin compose and 5
        // body warp. Each setter's two arguments go to the filters checked below, for example eye
        // 0.3 and thin face 0.6.
        ImageProcessorImpl p = open(bitmap(4, 4));
        p.setSkinAndLightingLevel(0.4f, 0.5f);
        p.updateBodyWarpAndLegLen(0.1f, 0.2f);
        p.updateBigEyeAndThin(0.3f, 0.6f);
        List<BasicFilter> line = p.filterManager.getFaceBeautySingleLineGroup().getFilters();
        assertEquals(0.6f, ((FaceWarpFilter) line.get(0)).getThinFaceScale(), 0);
        assertEquals(0.3f, ((BigEyeFilter) line.get(1)).getEyeScale(), 0);
        assertEquals(0.4f, ((BaseSkinComposeFilter) line.get(2)).getSkinLevel(), 0);
        assertEquals(0.1f, ((BodyWarpFilter) line.get(5)).getSlimmingScale(), 0);
        assertEquals(0.2f, ((BodyWarpFilter) line.get(5)).getLongLegScale(), 0);
    }

    @Test
    public void processSavesTurnedImage() {
        ImageProcessorImpl p = open(bitmap(3, 2));
        // A one-element array lets the anonymous listener write the outcome back to the test
        // method.
        String[] result = new String[1];
        p.setImageProcessListener(new IImageProcess.ImageProcessListener() {
            @Override
            public void onProcessCompleted(String path) {
                result[0] = path;
            }

            @Override
            public void onProcessFailed() {
                result[0] = "failed";
            }
        });
        Bitmap source = bitmap(3, 2);
        // A single red corner pixel shows where the transform moves the source. In the 3x2 input
        // it sits at (0,0), and in the saved 2x3 image it is found at (1,2) while (0,0) is blue.
        source.setPixel(0, 0, Color.RED);
        p.startImageProcess(source, null, 90, 1);
        // Processing is still marked busy after start and is cleared only when the main looper
        // runs, so completion is delivered on the main thread.
        assertTrue(p.isProcessing());
        ShadowLooper.idleMainLooper();
        assertFalse(p.isProcessing());
        Bitmap saved = BitmapFactory.decodeFile(result[0]);
        assertEquals(3, saved.getHeight());
        assertEquals(Color.RED, saved.getPixel(1, 2));
        assertEquals(Color.BLUE, saved.getPixel(0, 0));
        // A mask of another size with alpha on its left half only, applied before the mirror.
        Bitmap mask = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        mask.setPixel(0, 0, Color.argb(10, 0, 0, 0));
        p.startImageProcess(bitmap(4, 2), mask, 0, 1);
        ShadowLooper.idleMainLooper();
        saved = BitmapFactory.decodeFile(result[0]);
        assertEquals(0, Color.alpha(saved.getPixel(1, 1)));
        assertEquals(Color.BLUE, saved.getPixel(2, 1));
        // A null source ends in onProcessFailed rather than a saved path.
        p.startImageProcess(null, null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("failed", result[0]);
    }

    @Test
    public void segmentBackground() throws Exception {
        // setSegmentBackground passes the same bitmap to the overlay filter at once, but the
        // canvas mask is filled later. The loop idles the main looper for up to 500 × 10 ms (about
        // 5 s) until the canvas appears.
        ImageProcessorImpl p = open(bitmap(4, 3));
        BasicFilter segmentFilter = new BasicFilter();
        p.switchSegmentFilter(segmentFilter);
        Bitmap background = bitmap(4, 3);
        p.setSegmentBackground(background);
        assertSame(background, SegmentBitmaps.overlay(p.overlayFilter));
        for (int i = 0; i < 500 && SegmentBitmaps.canvas(p.canvasMaskFilter) == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The canvas and the segment filter both end up 4 pixels wide, matching the 4x3 background
        // and source.
        assertEquals(4, SegmentBitmaps.canvas(p.canvasMaskFilter).getWidth());
        assertEquals(4, segmentFilter.getWidth());
        // Clearing the background removes the overlay bitmap.
        p.clearSegmentBackground();
        assertNull(SegmentBitmaps.overlay(p.overlayFilter));
        p.release();
    }
}
