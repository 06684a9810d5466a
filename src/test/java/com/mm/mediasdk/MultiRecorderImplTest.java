/*
 * Drives the recorder returned by MoMediaManager.createRecorder against Robolectric's shadow
 * camera. Two cameras are registered, preview frames are pushed through the shadow's preview
 * callback, and the camera most recently handed to the set-camera listener is inspected. One
 * shared calls list collects output from every listener in arrival order, so most assertions
 * compare its exact sequence. The tests cover preview and release, fragment recording, photos,
 * music, filter-chain ownership, camera parameters, beauty levels, preset switching, stickers and
 * error paths.
 */
package com.mm.mediasdk;

import android.app.Activity;
import android.graphics.*;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.*;

import com.core.glcore.config.*;
import com.mm.mediasdk.bean.MRSDKConfig;
import com.mm.mediasdk.filters.RecorderFilterManager;
import com.momo.mcamera.filtermanager.*;
import com.momo.mcamera.mask.*;
import com.talvetra.moment.config.MRecorderActions;
import com.talvetra.moment.recorder.MultiRecorder;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import project.android.imageprocessing.filter.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MultiRecorderImplTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Shared by every listener in a test; the order of entries is part of what is asserted.
     */
    private final List<Object> calls = new ArrayList<>();
    /**
     * Finishing reports each progress value, then "finished", or the error message instead.
     */
    private final MRecorderActions.OnRecordFinishedListener finished = new MRecorderActions.OnRecordFinishedListener() {
        public void onFinishingProgress(int p) { calls.add(p); }
        public void onRecordFinished() { calls.add("finished"); }
        public void onFinishError(String e) { calls.add(e); }
    };
    private Activity activity;
    private Camera camera;
    private IMultiRecorder r;

    @Before
    public void setUp() {
        // Camera 0 faces back with orientation 90, and camera 1 faces front with 90 + 180 = 270.
        // The info is cleared first so that cameras from an earlier test do not remain.
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = 90 + 180 * id;
            ShadowCamera.addCameraInfo(id, info);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        r = MoMediaManager.createRecorder();
        // Stores whichever camera the recorder opens last, so after a switch or reset the field
        // points at the new one.
        r.setOnCameraSetListener(c -> camera = c);
    }

    private void preview() {
        // Prepares a 640x480 preview and sets a 360x640 visual size; the photo and face-data tests
        // depend on these numbers.
        assertTrue(r.prepare(activity, new MRSDKConfig.Builder(new Size(640, 480)).build()));
        r.setVisualSize(360, 640);
        r.startPreview();
    }

    private void frame() {
        // 460,800 = 640 × 480 × 3 / 2 bytes, one YUV 4:2:0 preview frame at the 640x480 preview
        // size.
        shadowOf(camera).invokePreviewCallback(new byte[460800]);
    }

    private RecorderFilterManager filters() {
        return (RecorderFilterManager) r.getRecorderFilterGroupGetter();
    }

    /**
     * Reads the intensity of the split's second side, where these tests find the newly selected
     * preset.
     */
    private static float intensity(SplitChangeFilter split) {
        return ((SingleLineGroupFilter) split.getSecond()).getIntensity();
    }

    @Test
    public void preparesAndPreviews() {
        // The older MRConfig type is still accepted by prepare, here with a 320x240 preview.
        MRConfig old = new MRConfig();
        old.setPreviewSize(new Size(320, 240));
        assertTrue(r.prepare(activity, old));
        SurfaceHolder holder = new SurfaceView(activity).getHolder();
        r.setPreviewDisplay(holder);
        r.setPreviewInfoListener((w, h) -> calls.add(w + "x" + h));
        r.setOnFirstFrameRenderedListener(() -> calls.add("first"));
        r.startPreview();
        assertSame(holder, shadowOf(camera).getPreviewDisplay());
        // Two frames produce only one "first" entry. The preview size is reported at start
        // (320x240) and again after the resolution switch (640x480).
        frame();
        frame();
        r.switchCameraResolution(new Size(640, 480));
        assertEquals(Arrays.asList("320x240", "first", "640x480"), calls);
        r.stopPreview();
        assertFalse(shadowOf(camera).isPreviewing());
        r.release();
        assertTrue(shadowOf(camera).isReleased());

        // With no cameras registered, prepare fails. The error listener adds a fourth entry to
        // calls, and because analysis is on, a MediaLog line mentions "can't open".
        ShadowCamera.clearCameraInfo();
        MoMediaManager.openLogAnalyze(true);
        r.setOnErrorListener((what, extra, msg) -> calls.add(msg));
        assertFalse(r.prepare(activity, old));
        MoMediaManager.openLogAnalyze(false);
        assertEquals(4, calls.size());
        assertTrue(ShadowLog.getLogsForTag("MediaLog").stream().anyMatch(l -> l.msg.contains("can't open")));
    }

    @Test
    public void recordsFragmentsAndFinishes() {
        preview();
        File out = new File(tmp.getRoot(), "out.mp4");
        r.setMediaOutPath(out.getPath());
        // At speed 2 the reported length is not the 2,000 ms slept. Removing the last fragment
        // drops the total by 200 ms, from 700 to 500.
        r.setRecorderSpeed(2f);
        // The start callback adds true, and the pause callback adds false because isRecording is
        // already off when it runs.
        r.startRecording(calls::add);
        assertTrue(r.isRecording());
        SystemClock.sleep(1000);
        r.pauseRecording(() -> calls.add(r.isRecording()));
        r.startRecording();
        SystemClock.sleep(400);
        r.pauseRecording();
        r.startRecording();
        SystemClock.sleep(600);
        assertEquals(700, r.getTotalLength());
        r.removeLast();
        assertEquals(500, r.getTotalLength());
        assertTrue(r.finishRecord(finished));
        // Finishing reports progress 50 and then 100 before "finished", and writes a non-empty
        // file at the output path.
        assertEquals(Arrays.asList(true, false, 50, 100, "finished"), calls);
        assertTrue(out.length() > 0);
        File first = new File(r.getVideoFragments().getFirst().getPath());
        // cancelRecording deletes the fragment files and empties the fragment list.
        r.cancelRecording();
        assertFalse(first.exists() || r.getFragmentCount() > 0);
    }

    @Test
    public void takesPhotos() {
        preview();
        String dir = tmp.getRoot() + "/";
        MRecorderActions.OnTakePhotoListener listener = (s, e) -> calls.add(s);
        // Each photo reports status 0. The plain call saves at the 360-pixel visual width, and the
        // sized calls produce images 320 high. The pair differs only in the value 10 versus 100,
        // and "c" comes out larger.
        r.takePhoto(dir + "a", listener);
        r.takePhoto(dir + "b", 4, 10, 0, 320, listener);
        r.takePhoto(dir + "c", 4, 100, 0, 320, listener);
        assertEquals(Arrays.asList(0, 0, 0), calls);
        assertEquals(360, BitmapFactory.decodeFile(dir + "a").getWidth());
        assertEquals(320, BitmapFactory.decodeFile(dir + "b").getHeight());
        assertTrue(new File(dir + "b").length() < new File(dir + "c").length());
    }

    @Test
    public void takesMusic() throws Exception {
        File music = tmp.newFile();
        Files.write(music.toPath(), new byte[]{1});
        // The one-byte music file is enough for setMusic. Path, start 200, duration 1000 and
        // repeat flag are passed unchanged to the underlying MultiRecorder.
        assertTrue(r.setMusic(music.getPath(), 200, 1000, true));
        MultiRecorder engine = ((MultiRecorderImpl) r).recorder;
        assertEquals(Arrays.asList(music.getPath(), 200, 1000, true), Arrays.asList(engine.getMusicPath(),
                engine.getMusicStartTime(), engine.getMusicDuration(), engine.isMusicRepeat()));
        assertTrue(r.cancelMusic());
        assertNull(engine.getMusicPath());
        // A second cancelMusic returns false because no music is left.
        assertFalse(r.cancelMusic());
    }

    @Test
    public void engineDrawsThroughTheChainUntilRelease() {
        preview();
        // The recorder engine draws through the same chain object that the filter manager built.
        assertSame(filters().filterChain, ((MultiRecorderImpl) r).recorder.getFilter());
        r.addFilter(new NormalFilter() {
            public void destroy() { calls.add("destroyed"); }
        }, true);
        // Switching or resetting the camera keeps added filters alive; only release destroys them,
        // exactly once.
        r.switchCamera();
        r.resetCamera();
        assertTrue(calls.isEmpty());
        r.release();
        assertEquals(Arrays.asList("destroyed"), calls);
    }

    @Test
    public void controlsTheCamera() {
        preview();
        assertTrue(r.isSupportFrontCamera());
        // The back camera's orientation of 90 is reported as the rotate degree.
        assertEquals(90, r.getRotateDegree());
        Camera back = camera;
        // Switching releases the back camera and opens the front one, which is already previewing.
        r.switchCamera();
        assertTrue(shadowOf(back).isReleased());
        assertTrue(r.isFrontCamera());
        assertTrue(shadowOf(camera).isPreviewing());

        assertTrue(r.supportFlash() && r.supportAutoFlash());
        r.setFlashMode(IMultiRecorder.FLASH_MODE_ON);
        Camera.Parameters p = camera.getParameters();
        assertEquals("on", p.getFlashMode());
        assertFalse(r.isSupportZoom());
        p.set("zoom-supported", "true");
        p.set("max-zoom", 10);
        // Zoom is unsupported until the parameters advertise it. A request of 30 is then clamped
        // to the max-zoom of 10, and exposure -9 comes back as -6.
        r.setZoomLevel(30);
        assertEquals(10, r.getCurrentZoomLevel());
        r.setExposureCompensation(-9);
        assertEquals(-6, p.getExposureCompensation());

        // Camera areas use -1000..1000 on each axis. Touch (50, 75) in a 100x100 view maps to
        // centre (0, 500), and the area spans ±100 around it, giving (-100, 400, 100, 600). The
        // last argument turns on auto-exposure lock.
        r.focusOnTouch(50, 75, 100, 100, true);
        Rect touched = new Rect(-100, 400, 100, 600);
        assertEquals(touched, p.getFocusAreas().get(0).rect);
        assertEquals(touched, p.getMeteringAreas().get(0).rect);
        assertTrue(p.getAutoExposureLock());
        // With face auto metering on, focusOnRect sets only a focus area and clears metering
        // areas. The shadow's auto-focus callback then passes true to the listener.
        r.setEnableFaceAutoMetering(true);
        r.focusOnRect(new Rect(0, 0, 10, 10), (ok, c) -> calls.add(ok));
        assertEquals(10, p.getFocusAreas().get(0).rect.right);
        assertNull(p.getMeteringAreas());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(Arrays.asList(true), calls);

        Camera front = camera;
        // resetCamera releases the current camera and reopens one facing the same way (front).
        r.resetCamera();
        assertTrue(shadowOf(front).isReleased());
        assertTrue(r.isFrontCamera());
    }

    @Test
    public void setsBeauty() {
        preview();
        r.setSkinAndLightingLevel(0.6f, 0.3f);
        // The first argument sets eye scale (0.4) and the second thin face (0.2), which is the
        // reverse of the order shown in the array below.
        r.setFaceEyeAndThinScale(0.4f, 0.2f);
        r.setSlimmingScale(0.5f);
        r.setLongLegScale(0.7f);
        List<BasicFilter> line = filters().getFaceBeautySingleLineGroup().getFilters();
        BodyWarpFilter body = (BodyWarpFilter) line.get(5);
        assertArrayEquals(new float[]{0.2f, 0.4f, 0.6f, 0.5f, 0.7f}, new float[]{
                ((FaceWarpFilter) line.get(0)).getThinFaceScale(), ((BigEyeFilter) line.get(1)).getEyeScale(),
                ((BaseSkinComposeFilter) line.get(2)).getSkinLevel(), body.getSlimmingScale(), body.getLongLegScale()}, 0);
        assertTrue(r.isEnableBeautyFaceAdjust());
    }

    @Test
    public void changesFilters() {
        // Presets are registered before preview. The first preset's filter records its destroy
        // call so the test can see when a swapped-out preset is freed.
        r.initFilters(Arrays.asList(new MMPresetFilter() {
            public List<BasicFilter> getFilterList() {
                return new ArrayList<>(Arrays.asList(new NormalFilter() {
                    public void destroy() { calls.add("destroyed"); }
                }));
            }
        }, new MMPresetFilter()));
        preview();
        SplitChangeFilter split = (SplitChangeFilter) filters().getSplitSingleLineGroup().getFilters().get(0);
        r.changeToFilter(0, false, 0.4f);
        assertEquals(0.4f, intensity(split), 0);
        r.setNextDefaultIntensity(0.7f);
        // With the flag set to true, the pending default of 0.7 replaces the 0f argument.
        r.changeToFilter(1, true, 0f);
        assertEquals(0.7f, intensity(split), 0);
        // The replaced preset is not destroyed when it is swapped out, but only after the next
        // frame is drawn.
        assertTrue(calls.isEmpty());
        frame();
        assertTrue(calls.contains("destroyed"));
        r.setFilterIntensity(0.3f);
        assertEquals(0.3f, intensity(split), 0);
        r.setFilterOrientation(true);
        assertTrue(split.isVSplit());
        BasicFilter head = new NormalFilter();
        // true puts the filter at the head of the chain. Three group filters and a NormalFilter
        // plus the two added ones give 6 entries.
        r.addFilter(head, true);
        r.addFilter(new NormalFilter(), false);
        assertSame(head, filters().filterChain.getFilters().get(0));
        assertEquals(6, filters().filterChain.getFilters().size());
    }

    @Test
    public void placesStickersAndFaceData() {
        preview();
        r.setStickerStateChangeListener(calls::add);
        List<BasicFilter> stickers = filters().getStickerSingleLineGroup().getFilters();
        // A mask model adds a StickerBlendFilter after the sticker adjust filter at index 0.
        // Clearing removes it, and the listener sees true and then false.
        assertTrue(r.addMaskModel(new MaskModel()));
        assertTrue(stickers.get(1) instanceof StickerBlendFilter);
        r.getRecorderMaskModelOperator().clearMaskModel();
        assertEquals(1, stickers.size());
        assertEquals(Arrays.asList(true, false), calls);
        // With face rig on, one 640x480 frame fills face data whose width matches the preview.
        r.setUseFaceRig(true);
        frame();
        assertEquals(640, filters().filterChain.getMMCVInfo().getWidth());
    }

    @Test
    public void refusesHarmlessMistakes() {
        preview();
        // Finishing with nothing recorded returns false and reports "nothing recorded" through
        // onFinishError.
        assertFalse(r.finishRecord(finished));
        assertEquals(Arrays.asList("nothing recorded"), calls);
        assertFalse(r.setMusic(tmp.getRoot() + "/missing.mp3", 0, 1000, false));
    }
}
