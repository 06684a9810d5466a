/*
 * Tests for the video processor from MoMediaManager, run on fake videos. These are random files
 * whose byte size is also registered as their duration in ShadowMediaMetadataRetriever. The tests
 * cover the playing-state sequence across preview calls, preset switching and the targets it
 * rewires, autoplay after effect updates, stickers, audio options and pitch shift, export progress
 * and output, and out-of-range preset indices. Several checks compare output bytes with the
 * source, which relies on the file contents being predictable.
 */
package com.mm.mediasdk;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.view.SurfaceView;

import com.core.glcore.config.Size;
import com.mm.mediasdk.filters.CropFilter;
import com.mm.mediasdk.filters.MaskGroupFilter;
import com.mm.mediasdk.videoprocess.MoVideo;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.mask.MaskModel;
import com.talvetra.moment.config.MRecorderActions;
import com.talvetra.moment.mediautils.cmds.TimeRangeScale;
import com.talvetra.moment.mediautils.cmds.VideoCut;
import com.talvetra.moment.mediautils.cmds.VideoEffects;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilter;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class VideoProcessorImplTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // A file of size bytes, which Android reads as lasting size ms.
    private File video(String name, int size) throws IOException {
        File file = tmp.newFile(name);
        byte[] bytes = new byte[size];
        // The generator is seeded with the size, so files of equal size have identical bytes.
        new Random(size).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(size));
        return file;
    }

    private static byte[] bytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Every test except two uses a.mp4 with zeros for the remaining arguments.
     */
    private IVideoProcessor prepared(int size) throws IOException {
        IVideoProcessor p = MoMediaManager.createVideoProcessor();
        assertTrue(p.prepareVideo(video("a.mp4", size).getPath(), null, 0, 0, 0, 0));
        return p;
    }

    private static MMPresetFilter preset(BasicFilter inner) {
        return new MMPresetFilter() {
            public List<BasicFilter> getFilterList() {
                return new ArrayList<>(List.of(inner));
            }
        };
    }

    // The newest preset group built around inner.
    private static SingleLineGroupFilter group(BasicFilter inner) {
        return (SingleLineGroupFilter) inner.getTargets().get(inner.getTargets().size() - 1);
    }

    @Test
    public void sourceAndPreview() throws Exception {
        IVideoProcessor p = MoMediaManager.createVideoProcessor();
        List<Boolean> states = new ArrayList<>();
        p.setPlayingStatusListener(states::add);
        // A path with no file fails. The MoVideo overload accepts the object's path, and
        // updateVideo replaces the source, so the duration becomes 2000.
        assertFalse(p.prepareVideo(new File(tmp.getRoot(), "none.mp4").getPath(), null, 0, 0, 0, 0));
        MoVideo mo = new MoVideo();
        mo.path = video("b.mp4", 1000).getPath();
        assertTrue(p.prepareVideo(mo));
        p.updateVideo(video("a.mp4", 2000).getPath());
        assertEquals(2000, p.getDuration());

        p.addScreenSurface(new SurfaceView(RuntimeEnvironment.getApplication()).getHolder());
        p.addSurfaceTexture(new SurfaceTexture(1));
        p.startPreview();
        p.setSeekStatus(true);
        p.seek(500, true);
        p.pause();
        p.resume();
        p.seekVideo(2000, false);
        p.setLoopBack(true);
        assertTrue(p.playVideo());
        p.seek(2000, true);
        p.stopPreview();
        assertFalse(p.isPreviewMode());
        p.changeToPreviewMode();
        assertTrue(p.isPreviewMode());
        p.pause();
        p.restartVideo(new SurfaceTexture(2));
        p.release();
        assertFalse(p.isPlaying() || p.playVideo());
        // Playing states alternate true/false, five times across start, seek, pause, resume, play
        // and release.
        assertEquals(List.of(true, false, true, false, true, false, true, false, true, false), states);
    }

    @Test
    public void filtersAndEffects() throws Exception {
        IVideoProcessor p = prepared(2000);
        BasicFilter a = new BasicFilter(), b = new BasicFilter(), probe = new BasicFilter(), s1 = new BasicFilter(), s2 = new BasicFilter();
        p.initFilters(List.of(preset(a), preset(b)));
        // Switching to preset 0 with the flag off applies 0.4, and setFilterIntensity then changes
        // the current group to 0.7.
        p.changeToFilter(0, false, 0.4f);
        SingleLineGroupFilter first = group(a);
        assertEquals(0.4f, first.getIntensity(), 0);
        p.setFilterIntensity(0.7f);
        assertEquals(0.7f, first.getIntensity(), 0);
        p.addFilter(probe);
        p.addSpecialFilter(List.of(s1, s2));
        // After deleteFilter the added filter targets only the remaining special filter.
        p.deleteFilter(s1);
        assertEquals(List.of(s2), probe.getTargets());
        p.setNextDefaultIntensity(0.2f);
        // Moving to preset 1 detaches the old group, applies the pending default of 0.2, and links
        // the new group to the probe, so added filters stay after the preset.
        p.changeToFilter(1, true, 0.9f);
        assertTrue(first.getTargets().isEmpty());
        assertEquals(0.2f, group(b).getIntensity(), 0);
        assertEquals(List.of(probe), group(b).getTargets());

        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        p.setVideoEffect(new VideoEffects());
        p.setBlendBitmap(bmp, bmp);
        p.addWatermark(bmp, 2, 0, 8);
        p.startPreview();
        p.pause();
        // With the flag false the paused video stays paused; with true it plays. After
        // setNeedAutoPlay(false), a true flag no longer starts playback.
        p.updateEffect(300L, false);
        assertFalse(p.isPlaying());
        p.updateEffect(List.of(new TimeRangeScale(0, 500, 2f)), 0L, true);
        assertTrue(p.isPlaying());
        p.pause();
        p.setNeedAutoPlay(false);
        p.updateEffect(List.of(new VideoCut(0, 500)), null, 0L, true);
        assertFalse(p.isPlaying());
    }

    @Test
    public void stickers() throws Exception {
        IVideoProcessor p = prepared(2000);
        // Two stickers are added, and index 0 is removed twice, leaving none. The later update at
        // index 0 still returns, and the export has the 2000-byte length of the source.
        p.addMaskModel(new MaskModel(), 100, 80f, 1f);
        p.addMaskModel(new MaskModel(), 50, 40f, 0.5f);
        p.updateMaskModel(new PointF(3, 4), 2f, 90f, 1);
        p.setStickerTimeRange(1, 100, 900);
        p.removeMaskModel(0);
        p.removeMaskModel(0);
        p.updateMaskModel(new PointF(1, 1), 1f, 0f, 0);
        File out = tmp.newFile();
        p.makeVideo(out.getPath());
        assertEquals(2000, out.length());
    }

    @Test
    public void audio() throws Exception {
        File song = video("song.aac", 3000);
        IVideoProcessor p = prepared(2000);
        p.setMusic(song.getPath(), 0, 1000);
        p.setPlayingSrcAudioRatio(0.3f);
        p.setPlayingMusicAudioRatio(0.7f);
        p.setAudioMixMode(true);
        p.setSoftAudioDecoder(false);
        List<String> done = new ArrayList<>();
        // Pitch shift reports an output path whose file has the same bytes as the song.
        p.setPitchShiftProcessMode(song.getPath(), "soundtouch", 3, done::add);
        assertArrayEquals(bytes(song), bytes(new File(done.get(0))));
    }

    @Test
    public void export() throws Exception {
        // A 10,000-byte source. Progress 0.4096 and 0.8192 equal 4,096 and 8,192 of its bytes,
        // followed by 1 and the -1 marker from onProcessFinished.
        IVideoProcessor p = prepared(10000);
        List<Float> progress = new ArrayList<>();
        p.setOnStatusListener(new MRecorderActions.OnProcessProgressListener() {
            public void onProcessProgress(float value) {
                progress.add(value);
            }

            public void onProcessFinished() {
                progress.add(-1f);
            }
        });
        p.setOutVideoInfo(64, 48, 30, 9000);
        p.setOutVideoInfo(64, 48, 30, 9000, true);
        p.setOutAudioInfo(44100, 1024, 2, 16);
        p.setIFrameOnly(true);
        p.setMediaEncoderMode(1);
        p.setEncodeOneFrameTimeoutInMs(50);
        p.setRenderWaitTimeInMs(20);
        BasicFilter probe = new BasicFilter();
        p.addFilter(probe);
        // Fix-size mode inserts a MaskGroupFilter after the added probe.
        p.setCustomPreviewSizeAndOpenFixSizeMode(new Size(360, 640));
        BasicFilter fixSize = (BasicFilter) probe.getTargets().get(0);
        assertTrue(fixSize instanceof MaskGroupFilter);

        File out = tmp.newFile();
        // A crop rect adds a CropFilter after the fix-size group for that export only; the next
        // export without a rect removes it again.
        p.makeVideo(out.getPath(), new Rect(0, 0, 100, 100));
        assertTrue(fixSize.getTargets().get(0) instanceof CropFilter);
        assertEquals(List.of(0.4096f, 0.8192f, 1f, -1f), progress);
        assertArrayEquals(bytes(new File(tmp.getRoot(), "a.mp4")), bytes(out));
        p.makeVideo(out.getPath());
        assertFalse(fixSize.getTargets().get(0) instanceof CropFilter);

        List<String> errors = new ArrayList<>();
        p.setOnProcessErrorListener((what, extra, msg) -> errors.add(msg));
        // After release, exporting reports one error through the error listener.
        p.release();
        p.makeVideo(tmp.getRoot() + "/none.mp4");
        assertEquals(1, errors.size());
    }

    @Test
    public void noSuchPresetKeepsCurrent() {
        IVideoProcessor p = MoMediaManager.createVideoProcessor();
        BasicFilter a = new BasicFilter();
        p.setFilterIntensity(0.5f);
        p.initFilters(List.of(preset(a)));
        p.changeToFilter(0, false, 0.3f);
        SingleLineGroupFilter current = group(a);
        p.changeToFilter(1, false, 0.9f);
        p.changeToFilter(-1, true, 0.9f);
        assertSame(current, group(a));
        assertEquals(0.3f, current.getIntensity(), 0);
        assertFalse(current.getTargets().isEmpty());
    }
}
