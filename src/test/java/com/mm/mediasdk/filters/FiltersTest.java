/*
 * Runs frame filters against a shadowed GLES20 that hands out increasing texture ids and records
 * shader sources, uniform lookups and sets, links, draws and the textures bound to units 0 and 1.
 * A filter is fed with newTextureReady from a stub source of chosen size, and SINK logs each
 * output as "texture:WxH", so the tests can check output size, texture coordinates and which
 * textures each draw sampled. Later tests build RecorderFilterManager with four probe presets and
 * check the chain layout, swipe pairs and mix, beauty levels, face-warp removal, where discarded
 * filters are routed, and the group getters. The recorded lists are static, so setUp clears them
 * before each test.
 */
package com.mm.mediasdk.filters;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;

import com.mm.mediasdk.bean.MRSDKConfig;
import com.mm.mediasdk.videoprocess.VideoFilterChain;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.mask.*;
import com.talvetra.filter.shaders.*;
import com.talvetra.moment.recorder.MomoRecorder;
import com.talvetra.moment.recorder.MultiRecorder;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.*;
import java.util.stream.*;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.filter.*;
import project.android.imageprocessing.input.*;

import static org.junit.Assert.*;

/** The frame filters, and the recorder's filter chain through RecorderFilterManager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FiltersTest.Gles.class)
public class FiltersTest {
    /**
     * next is the last id handed out, so ids start at 1 and are never reused. unit is the active
     * texture unit.
     */
    static int next, unit;
    static final int[] bound = new int[2];
    static final List<String> log = new ArrayList<>(), sources = new ArrayList<>(), got = new ArrayList<>(),
            uniforms = new ArrayList<>();
    static final List<int[]> draws = new ArrayList<>();
    static final List<Integer> deleted = new ArrayList<>();
    /**
     * The last buffer given to glVertexAttribPointer; texCoords assumes the final call before a
     * draw passes the texture coordinates.
     */
    static Buffer pointer;

    /** GLES20 that hands out texture ids and records what the filters pass to it. */
    @Implements(GLES20.class)
    public static class Gles {
        static void set(int location) {
            log.add("set:" + uniforms.get(location));
        }

        @Implementation
        protected static void glGenTextures(int n, int[] ids, int o) { ids[o] = ++next; }

        @Implementation
        protected static void glShaderSource(int shader, String source) { sources.add(source); }

        @Implementation
        protected static void glLinkProgram(int program) { log.add("link"); }

        /**
         * A uniform's location is its index in uniforms, which lets set look the name up again.
         */
        @Implementation
        protected static int glGetUniformLocation(int program, String name) {
            log.add("loc:" + name);
            uniforms.add(name);
            return uniforms.size() - 1;
        }

        @Implementation
        protected static void glUniform1f(int l, float x) { set(l); }

        @Implementation
        protected static void glUniform2f(int l, float x, float y) { set(l); }

        @Implementation
        protected static void glUniform3f(int l, float x, float y, float z) { set(l); }

        @Implementation
        protected static void glVertexAttribPointer(int i, int s, int t, boolean n, int st, Buffer b) { pointer = b; }

        /**
         * GL_TEXTURE1 gives unit 1. Only units 0 and 1 are tracked in bound.
         */
        @Implementation
        protected static void glActiveTexture(int texture) { unit = texture - GLES20.GL_TEXTURE0; }

        @Implementation
        protected static void glBindTexture(int target, int texture) { bound[unit] = texture; }

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            log.add("draw");
            // A copy is stored, because later binds would otherwise change earlier records.
            draws.add(bound.clone());
        }

        @Implementation
        protected static void glDeleteTextures(int n, int[] ids, int o) { deleted.add(ids[o]); }
    }

    static final GLTextureInputRenderer SINK = (texture, source, newData) ->
            got.add(texture + ":" + source.getWidth() + "x" + source.getHeight());

    @Before
    public void setUp() {
        List.of(log, sources, got, draws, deleted).forEach(List::clear);
    }

    /**
     * A bare output renderer used only for its render size, which the filters read as the input
     * size.
     */
    static GLTextureOutputRenderer source(int w, int h) {
        var s = new GLTextureOutputRenderer() {
        };
        s.setRenderSize(w, h);
        return s;
    }

    static String size() {
        return got.get(got.size() - 1).split(":")[1];
    }

    static int[] lastDraw() {
        return draws.get(draws.size() - 1);
    }

    /**
     * Eight floats are four (s, t) corner pairs of the last quad.
     */
    static float[] texCoords() {
        float[] v = new float[8];
        ((FloatBuffer) pointer.position(0)).get(v);
        return v;
    }

    @Test
    public void cropFilter() {
        // Rect (100,20)-(300,120) on 400x200 gives s = 100/400 = .25 to 300/400 = .75. For t,
        // 20/200 = .1 and 120/200 = .6 appear flipped as .9 and .4. The second row is the same
        // rectangle with the corners rotated.
        float[][] expected = {{.25f, .4f, .75f, .4f, .25f, .9f, .75f, .9f},
                {.9f, .25f, .9f, .75f, .4f, .25f, .4f, .75f}};
        for (int rotation = 0; rotation < 2; rotation++) {
            var crop = new CropFilter(new Rect(100, 20, 300, 120));
            crop.rotateClockwise90Degrees(rotation);
            crop.addTarget(SINK);
            crop.newTextureReady(7, source(400, 200), true);
            // The output is the crop's 200x100, with or without the rotation.
            assertEquals("200x100", size());
            assertArrayEquals(expected[rotation], texCoords(), 1e-6f);
        }
    }

    @Test
    public void aspectFitFilter() {
        // A 200x60 input fitted into 100x60 keeps the centre half of the width (s from .25 to .75)
        // and the full height.
        var fit = new AspectFitFilter(100, 60);
        fit.addTarget(SINK);
        fit.newTextureReady(7, source(200, 60), true);
        assertEquals("100x60", size());
        assertArrayEquals(new float[]{.25f, 0, .75f, 0, .25f, 1, .75f, 1}, texCoords(), 1e-6f);
        // Rotating swaps the output to 60x100 and reorders the corners over the same band.
        fit.rotateClockwise90Degrees(1);
        fit.newTextureReady(7, source(200, 60), true);
        assertEquals("60x100", size());
        assertArrayEquals(new float[]{.75f, 0, .75f, 1, .25f, 0, .25f, 1}, texCoords(), 1e-6f);
    }

    @Test
    public void bitmapOverlayFilter() {
        var overlay = new BitmapOverlayFilter();
        overlay.overlayBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The same check runs once freed by releaseFrameBuffer and once by destroy.
        for (Runnable free : List.<Runnable>of(overlay::releaseFrameBuffer, overlay::destroy)) {
            overlay.newTextureReady(7, source(40, 30), true);
            int first = lastDraw()[0];
            overlay.newTextureReady(7, source(40, 30), true);
            int drawn = lastDraw()[0];
            // Each frame draws a new texture rather than input 7, and the previous frame's texture
            // is deleted; freeing deletes the last one drawn.
            assertTrue(drawn != 7 && !deleted.contains(drawn) && deleted.contains(first));
            free.run();
            assertTrue(deleted.contains(drawn));
        }
        // After destroy, the next frame draws with input texture 7 bound on unit 0.
        overlay.newTextureReady(7, source(40, 30), true);
        assertEquals(7, lastDraw()[0]);
    }

    @Test
    public void canvasMaskFilter() {
        var mask = new CanvasMaskFilter();
        mask.canvasBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        mask.addTarget(SINK);
        var src = source(40, 30);
        mask.newTextureReady(7, src, true);
        // Unit 1 holds the uploaded canvas. A second frame reuses that texture, and setting
        // bitmapDirty forces a new upload with a different id.
        int canvas = lastDraw()[1];
        mask.newTextureReady(8, src, true);
        assertArrayEquals(new int[]{8, canvas}, lastDraw());
        mask.bitmapDirty = true;
        mask.newTextureReady(8, src, true);
        assertNotEquals(canvas, lastDraw()[1]);
        assertEquals(7, draws.get(0)[0]);
        assertEquals("40x30", size());
    }

    @Test
    public void maskGroupFilter() {
        var group = new MaskGroupFilter(20, 10);
        group.addTarget(SINK);
        group.newTextureReady(7, source(40, 30), true);
        // fit, pass-through, then the mix of both
        assertEquals(3, draws.size());
        assertTrue(draws.get(0)[0] == 7 && draws.get(1)[0] == 7 && lastDraw()[0] != 7 && lastDraw()[1] != 7);
        assertEquals(1, got.size());
        assertEquals("20x10", size());
    }

    @Test
    public void videoFilterChain() {
        var chain = new VideoFilterChain();
        BasicFilter a = new BasicFilter(), b = new BasicFilter(), c = new BasicFilter();
        chain.appendFilter(a);
        // A repeated appendFilter or prependFilter of the same filter leaves one copy, but
        // appendFilters adds a again. removeFilter then takes out one of the two.
        chain.appendFilter(a);
        chain.prependFilter(b);
        chain.prependFilter(b);
        chain.appendFilters(List.of(a, c));
        assertEquals(List.of(b, a, a, c), chain.filterGroup.getFilters());
        chain.removeFilter(a);
        assertEquals(List.of(b, a, c), chain.filterGroup.getFilters());
    }

    @Test
    public void kotlinFilters() {
        // Each row is a filter followed by the uniforms it must declare and set; the rows in this
        // list are the ones tested.
        Object[][] filters = {
                {new EdgeOrientationFilter(), "offset", "k"}, {new FlowSmoothFilter(), "sigma", "size"},
                {new LabColorQuantizeFilter()}, {new SobelGradientFilter(), "offset"},
                {new HorizontalBlurFilter(), "offset", "k"}, {new GradientBilateralFilter(), "one_o_size"},
                {new PointerBlurBlendFilter(), "one_o_size"}, {new BilateralBlurFilter(), "one_o_size"},
                {new PointerSmoothFilter(), "one_o_size"}, {new SkinToneEdgeFilter(), "one_o_size"}};
        for (Object[] row : filters) {
            // Clears the recorded lists so each row is checked on its own records.
            setUp();
            BasicFilter filter = (BasicFilter) row[0];
            String name = "" + filter;
            filter.addTarget(SINK);
            var s0 = source(40, 30);
            if (filter instanceof MultiInputFilter two) {
                var s1 = source(40, 30);
                two.registerFilterLocation(s0, 0);
                two.registerFilterLocation(s1, 1);
                // A two-input filter given only slot 1's texture neither draws nor outputs.
                two.newTextureReady(5, s1, true);
                assertTrue(name, got.isEmpty() && draws.isEmpty());
            }
            filter.newTextureReady(7, s0, true);
            assertEquals(name, List.of(got.get(0)), got);
            assertEquals(name, "40x30", size());
            String program = String.join("\n", sources);
            for (int i = 1; i < row.length; i++) {
                int loc = log.indexOf("loc:" + row[i]), set = log.lastIndexOf("set:" + row[i]);
                assertTrue(name + row[i], program.matches("(?s).*uniform \\w+ " + row[i] + ";.*"));
                // Each uniform is looked up after the link, and its last set comes before the
                // first draw.
                assertTrue(name + row[i], log.indexOf("link") < loc && loc < set && set < log.indexOf("draw"));
            }
        }
    }

    @Test
    public void outputRebuiltOnlyOnSizeChange() {
        var filter = new SobelGradientFilter();
        filter.addTarget(SINK);
        for (int w : new int[]{40, 40, 20}) {
            // Widths 40, 40 and 20: the same-size frames reuse one output texture, and the change
            // to 20 deletes it and outputs to a new one.
            filter.newTextureReady(7, source(w, 10), true);
        }
        String first = got.get(0).split(":")[0];
        assertEquals(List.of(first + ":40x10", first + ":40x10"), got.subList(0, 2));
        assertTrue(deleted.contains(Integer.valueOf(first)) && !got.get(2).startsWith(first + ":"));
        assertEquals("20x10", size());
    }

    @Test
    public void inputSlots() {
        var filter = new PointerSmoothFilter();
        filter.addTarget(SINK);
        var s0 = source(40, 30);
        var s1 = source(20, 10);
        filter.registerFilterLocation(s0, 0);
        filter.registerFilterLocation(s1, 1);
        // A source not registered to a slot is ignored, and slot 0 alone waits. When slot 1
        // arrives, the draw binds 7 and 5, and the output takes slot 0's 40x30.
        filter.newTextureReady(9, source(40, 30), true);
        filter.newTextureReady(7, s0, true);
        assertTrue(got.isEmpty());
        filter.newTextureReady(5, s1, true);
        assertArrayEquals(new int[]{7, 5}, lastDraw());
        assertEquals("40x30", size());
        // Resending slot 1 alone draws nothing; the next draw waits for slot 0's new texture 6, so
        // only two outputs exist.
        filter.newTextureReady(5, s1, true);
        filter.newTextureReady(6, s0, true);
        assertArrayEquals(new int[]{6, 5}, lastDraw());
        assertEquals(2, got.size());
    }

    static class Probe extends BasicFilter {
        final int preset;
        boolean destroyed;

        Probe(int preset) {
            this.preset = preset;
        }

        @Override
        public void destroy() {
            destroyed = true;
        }
    }

    /**
     * Each call to getFilterList builds a new Probe, so every switch makes distinct filter objects
     * for preset i of 0..3.
     */
    static List<MMPresetFilter> presets() {
        return IntStream.range(0, 4).<MMPresetFilter>mapToObj(i -> new MMPresetFilter() {
            @Override
            public List<BasicFilter> getFilterList() {
                return List.of(new Probe(i));
            }
        }).toList();
    }

    static RecorderFilterManager manager(StickerAdjustFilter sticker, int buffing, int whitening) {
        return new RecorderFilterManager(RuntimeEnvironment.getApplication(), sticker, presets(),
                new MRSDKConfig.Builder(null).setBuffingType(buffing).setWhiteningType(whitening).build());
    }

    static RecorderFilterManager manager() {
        return manager(new StickerAdjustFilter(), 0, 0);
    }

    static String names(List<BasicFilter> filters) {
        return filters.stream().map(f -> f.getClass().getSimpleName()).collect(Collectors.joining(" "));
    }

    static List<BasicFilter> beauty(RecorderFilterManager m) {
        return m.getFaceBeautySingleLineGroup().getFilters();
    }

    static List<Object> pair(RecorderFilterManager m) {
        return List.of(m.splitChangeFilter.getFirst(), m.splitChangeFilter.getSecond());
    }

    /** Each side of the split as "preset@intensity" ("-": pass-through), then the mix. */
    static String shown(RecorderFilterManager m) {
        String s = "";
        for (Object f : pair(m)) {
            s += f instanceof SingleLineGroupFilter g
                    ? ((Probe) g.getFilters().get(0)).preset + "@" + g.getIntensity() + " " : "- ";
        }
        // The mix is rounded to one decimal place, so float noise does not break string
        // comparisons.
        return s + Math.round(m.splitChangeFilter.getMix() * 10) / 10f;
    }

    /**
     * A pipeline that collects the filters it is given to destroy.
     */
    static FastImageProcessingPipeline recycleInto(List<Object> recycled) {
        return new FastImageProcessingPipeline() {
            @Override
            public void addFilterToDestroy(BasicFilter filter) {
                recycled.add(filter);
            }
        };
    }

    @Test
    public void buildsTheChain() {
        for (int type = 0; type < 3; type++) {
            var sticker = new StickerAdjustFilter();
            var m = manager(sticker, type, type % 2);
            assertEquals("FilterLineGroup FilterLineGroup FilterLineGroup NormalFilter",
                    names(m.filterChain.getFilters()));
            var beauty = beauty(m);
            assertEquals("FaceWarpFilter BigEyeFilter BaseSkinComposeFilter AISkinWhiteningFilter FaceBlushFilter "
                    + "BodyWarpFilter", names(beauty));
            // The skin compose version's ordinal follows the buffing type and the whitening
            // version's follows the whitening type. Type 2 with whitening 2 % 2 = 0 gives "20".
            assertEquals(List.of("00", "11", "20").get(type), ((BaseSkinComposeFilter) beauty.get(2)).getVersion()
                    .ordinal() + "" + ((AISkinWhiteningFilter) beauty.get(3)).getVersion().ordinal());
            assertEquals(0, ((FaceBlushFilter) beauty.get(4)).getIntensity(), 0);
            assertEquals(List.of(m.splitChangeFilter), m.getSplitSingleLineGroup().getFilters());
            assertEquals(List.of(sticker), m.getStickerSingleLineGroup().getFilters());
        }
        // Without a sticker filter the chain stays empty, and the list-only constructor holds just
        // the split filter.
        assertTrue(manager(null, 0, 0).filterChain.getFilters().isEmpty());
        var listOnly = new RecorderFilterManager(presets());
        assertEquals(List.of(listOnly.splitChangeFilter), listOnly.filterChain.getFilters());
    }

    @Test
    public void swipeRules() {
        var m = manager();
        List<Object> recycled = new ArrayList<>();
        m.pipeline = recycleInto(recycled);
        m.defaultIntensity = 0.8f;
        List<Object> shown = pair(m);
        // A first swipe to 1 with 0.3 pairs preset 1 at 1.0 with preset 2 at the 0.8 default and a
        // mix of 0.7. The previous pair is handed to the pipeline.
        m.switchFilter(1, true, 0.3f);
        assertEquals("1@1.0 2@0.8 0.7", shown(m));
        assertEquals(shown, recycled);
        m.switchFilter(2, true, 1f);
        assertEquals("- 2@0.8 0.0", shown(m));
        m.setIntensity2(0.5f);
        // Reselecting the current preset 2 changes nothing beyond the 0.5 set by setIntensity2,
        // and the current filter is not recycled.
        m.switchFilter(2, true, 0f);
        assertEquals("- 2@0.5 0.0", shown(m));
        assertFalse(recycled.contains(m.currentFilter));
        // Going back from 0 pairs preset 0 with preset 3, the last of the four.
        m.switchFilter(0, false, 0.4f);
        assertEquals("3@0.8 0@0.5 0.6", shown(m));
        m.switchFilter(3, true, 0.5f);
        assertEquals("3@0.5 - 0.5", shown(m));
        recycled.clear();
        // Index -1 leaves the pair as it is and recycles nothing.
        m.switchFilter(-1, false, 0.9f);
        assertEquals("3@0.5 - 0.5", shown(m));
        assertTrue(recycled.isEmpty());
    }

    @Test
    public void beautyLevels() {
        var m = manager();
        m.setSkinLevel(0.6f);
        m.setSkinLightLevel(0.7f);
        m.setEyeScale(0.3f);
        m.switchFilter(1, true, 1f);
        m.setIntensity2(0.4f);
        m.setVerticalSplit(true);
        assertEquals(0.6f, ((BaseSkinComposeFilter) beauty(m).get(2)).getSkinLevel(), 0);
        assertEquals(0.7f, ((AISkinWhiteningFilter) beauty(m).get(3)).getSkinLightLevel(), 0);
        assertEquals(0.3f, ((BigEyeFilter) beauty(m).get(1)).getEyeScale(), 0);
        assertEquals(0.4f, ((SingleLineGroupFilter) m.currentFilter).getIntensity(), 0);
        assertTrue(m.splitChangeFilter.isVSplit());
        m.switchFilter(1, true, 0.5f);
        // Reselecting preset 1 puts the current filter on the split's first side.
        assertSame(m.currentFilter, m.splitChangeFilter.getFirst());
    }

    @Test
    public void faceShape() {
        var m = manager();
        Object defaults = List.copyOf(beauty(m).subList(0, 2));
        // A face with both values 0 keeps the default face warp and big eye; a nonzero one removes
        // both from the line until updateFaceWarp(false, null) puts them back at the front.
        m.updateFaceWarp(true, new BeautyFace(0, 0));
        assertEquals(defaults, beauty(m).subList(0, 2));
        m.updateFaceWarp(true, new BeautyFace(0.2f, 0));
        assertEquals("BaseSkinComposeFilter AISkinWhiteningFilter FaceBlushFilter BodyWarpFilter", names(beauty(m)));
        m.updateFaceWarp(false, null);
        assertTrue(names(beauty(m)).startsWith("FaceWarpFilter BigEyeFilter BaseSkinComposeFilter"));
        manager(null, 0, 0).updateFaceWarp(false, null);
    }

    @Test
    public void recycling() {
        var m = new RecorderFilterManager(presets());
        List<Object> routes = new ArrayList<>();
        m.momoRecorder = new MomoRecorder() {
            @Override
            public void addFilterToDestory(BasicFilter filter) {
                routes.add("momo");
            }
        };
        m.multiRecorder = new MultiRecorder() {
            @Override
            public void addFilterToDestroy(BasicFilter filter) {
                routes.add("multi");
            }
        };
        m.pipeline = recycleInto(routes);
        m.listener = new RecorderFilterManager.FilterListener() {
        };
        Probe kept = new Probe(0), queued = new Probe(0);
        // Routing prefers momoRecorder, then multiRecorder, then the pipeline, each used in turn
        // as the one before is set to null. With only the listener left, nothing reaches routes.
        m.recycleFilter(kept);
        m.momoRecorder = null;
        m.recycleFilter(kept);
        m.multiRecorder = null;
        m.recycleFilter(kept);
        m.pipeline = null;
        m.recycleFilter(kept);
        m.listener = null;
        // With every route null, the filter is queued on the chain and destroyed when the chain's
        // next frame runs, while kept is not.
        m.recycleFilter(queued);
        assertEquals(List.of("momo", "multi", kept), routes);
        assertFalse(queued.destroyed);
        m.filterChain.newTextureReady(7, source(40, 30), true);
        assertTrue(queued.destroyed && !kept.destroyed);

        m.switchFilter(0, true, 0.5f);
        List<Object> stashed = pair(m);
        m.pipeline = recycleInto(routes);
        routes.clear();
        // After a switch, recycleStashedFilters hands both split sides to the pipeline. A manager
        // without a sticker and with nothing stashed returns normally.
        m.recycleStashedFilters();
        assertEquals(stashed, routes);
        manager(null, 0, 0).recycleStashedFilters();
    }

    @Test
    public void groupGetter() {
        var m = manager();
        // The chain's first three entries are the beauty, split and sticker groups, in that order.
        assertEquals(m.filterChain.getFilters().subList(0, 3), List.of(m.getFaceBeautySingleLineGroup(),
                m.getSplitSingleLineGroup(), m.getStickerSingleLineGroup()));
        assertNotNull(m.getRootFilterOperator());
    }
}
