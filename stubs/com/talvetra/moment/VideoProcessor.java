/*
 * Stand-in for the recorder and editor engine "com.talvetra.moment" (no registry serves it):
 * the video editing engine (decoding, preview playback, audio mixing, pitch shift and encoding; a
 * device: plain stand-in). It reads the source's duration from MediaMetadataRetriever, keeps what
 * it is set to, renders nothing, and writes an export or a pitch-shifted audio as a copy of its
 * source.
 */
package com.talvetra.moment;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.MediaMetadataRetriever;

import com.momo.mcamera.mask.MaskModel;
import com.talvetra.moment.config.MRecorderActions;
import com.talvetra.moment.mediautils.cmds.TimeRangeScale;
import com.talvetra.moment.mediautils.cmds.VideoCut;
import com.talvetra.moment.mediautils.cmds.VideoEffects;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;

public class VideoProcessor {
    private static final int ERROR_NO_SOURCE = -1;
    private static final int ERROR_IO = -2;

    private MRecorderActions.OnProcessProgressListener progressListener;
    private MRecorderActions.OnProcessErrorListener errorListener;
    private MRecorderActions.OnErrorDotDataListener errorDotListener;
    private MRecorderActions.OnPlayingStatusListener playingListener;
    private BasicFilter filter;
    private Object surface;
    private String source;
    private long duration;
    private long position;
    private boolean previewMode;
    private boolean playing;
    private boolean loopBack;
    private boolean seeking;
    private VideoEffects videoEffects;
    private List<VideoCut> cuts;
    private List<TimeRangeScale> scales;
    private long musicStartTimeUs;
    private Bitmap blendBitmap;
    private Bitmap alphaBitmap;
    private Bitmap watermark;
    private int watermarkCorner;
    private int watermarkX;
    private int watermarkY;
    private final List<Sticker> stickers = new ArrayList<>();
    private String musicPath;
    private int musicInPoint;
    private int musicOutPoint;
    private float srcAudioRatio = 1f;
    private float musicAudioRatio = 1f;
    private boolean audioMix;
    private boolean softAudioDecoder = true;
    private int[] videoInfo;
    private boolean highProfile;
    private boolean iFrameOnly;
    private int[] audioInfo = {44100, 1024, 2, 16};
    private int encoderMode;
    private int encodeOneFrameTimeoutMs;
    private int renderWaitTimeMs;

    public void setOnProcessProgressListener(MRecorderActions.OnProcessProgressListener listener) {
        progressListener = listener;
    }

    public void setOnProcessErrorListener(MRecorderActions.OnProcessErrorListener listener) {
        errorListener = listener;
    }

    public void setOnErrorDotDataListener(MRecorderActions.OnErrorDotDataListener listener) {
        errorDotListener = listener;
    }

    public void setOnPlayingStatusListener(MRecorderActions.OnPlayingStatusListener listener) {
        playingListener = listener;
    }

    /** The filter every frame is drawn through. */
    public void setFilter(BasicFilter filter) {
        this.filter = filter;
    }

    /** A SurfaceHolder or SurfaceTexture the preview is shown on. */
    public void setSurface(Object surface) {
        this.surface = surface;
    }

    /** Opens the source; false where Android can't read it. */
    public boolean prepare(String path) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = ms == null ? 0 : Long.parseLong(ms);
        } catch (RuntimeException | IOException e) {
            return false;
        }
        source = path;
        position = 0;
        return true;
    }

    /** In milliseconds. */
    public long getDuration() {
        return duration;
    }

    public void startPreview() {
        previewMode = true;
        play();
    }

    public void stopPreview() {
        pause();
        previewMode = false;
    }

    public boolean isPreviewMode() {
        return previewMode;
    }

    /** False where there is no source to play. */
    public boolean play() {
        if (source == null) {
            return false;
        }
        setPlaying(true);
        return true;
    }

    public void pause() {
        setPlaying(false);
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * With no frames decoded, a sync frame and the exact position are the same. The end of the
     * source ends playback, or in loopback mode goes back to the start.
     */
    public void seek(long positionMs, boolean syncFrame) {
        if (positionMs < duration) {
            position = positionMs;
        } else if (loopBack) {
            position = 0;
        } else {
            position = duration;
            pause();
        }
    }

    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    public void setLoopBack(boolean loopBack) {
        this.loopBack = loopBack;
    }

    public void setVideoEffect(VideoEffects videoEffects) {
        this.videoEffects = videoEffects;
    }

    public void setCuts(List<VideoCut> cuts) {
        this.cuts = cuts;
    }

    public void setScales(List<TimeRangeScale> scales) {
        this.scales = scales;
    }

    public void setMusicStartTimeUs(long musicStartTimeUs) {
        this.musicStartTimeUs = musicStartTimeUs;
    }

    public void setBlendBitmap(Bitmap blendBitmap, Bitmap alphaBitmap) {
        this.blendBitmap = blendBitmap;
        this.alphaBitmap = alphaBitmap;
    }

    public void setWatermark(Bitmap watermark, int corner, int x, int y) {
        this.watermark = watermark;
        watermarkCorner = corner;
        watermarkX = x;
        watermarkY = y;
    }

    public void addSticker(MaskModel model, int width, float height, float scale) {
        stickers.add(new Sticker(model, width, height, scale));
    }

    /** Stickers are indexed in the order added; an index with no sticker is ignored. */
    public void updateSticker(int index, PointF displacement, float scale, float rotate) {
        Sticker sticker = sticker(index);
        if (sticker != null) {
            sticker.displacement = displacement;
            sticker.scale = scale;
            sticker.rotate = rotate;
        }
    }

    public void setStickerTimeRange(int index, long startMs, long endMs) {
        Sticker sticker = sticker(index);
        if (sticker != null) {
            sticker.startMs = startMs;
            sticker.endMs = endMs;
        }
    }

    public void removeSticker(int index) {
        if (sticker(index) != null) {
            stickers.remove(index);
        }
    }

    private Sticker sticker(int index) {
        return index >= 0 && index < stickers.size() ? stickers.get(index) : null;
    }

    public void setMusic(String path, int inPoint, int outPoint) {
        musicPath = path;
        musicInPoint = inPoint;
        musicOutPoint = outPoint;
    }

    public void setSrcAudioRatio(float ratio) {
        srcAudioRatio = ratio;
    }

    public void setMusicAudioRatio(float ratio) {
        musicAudioRatio = ratio;
    }

    public void setAudioMixMode(boolean mix) {
        audioMix = mix;
    }

    public void setSoftAudioDecoder(boolean enable) {
        softAudioDecoder = enable;
    }

    /** Writes the shifted audio beside the source and hands its path to the listener. */
    public void pitchShift(String audioPath, String soundTouchPath, int pitch, MRecorderActions.DataProcessListener listener) {
        File audio = new File(audioPath);
        String out = new File(audio.getParentFile(), "pitch" + pitch + "_" + audio.getName()).getPath();
        if (copy(audioPath, out, null)) {
            listener.onProcessFinished(out);
        }
    }

    public void setOutVideoInfo(int height, int width, int frameRate, int bitRate, boolean highProfile) {
        videoInfo = new int[]{height, width, frameRate, bitRate};
        this.highProfile = highProfile;
    }

    public void setIFrameOnly(boolean iFrameOnly) {
        this.iFrameOnly = iFrameOnly;
    }

    public void setOutAudioInfo(int sampleRate, int size, int channelCount, int bitsPerSample) {
        audioInfo = new int[]{sampleRate, size, channelCount, bitsPerSample};
    }

    public void setEncoderMode(int mode) {
        encoderMode = mode;
    }

    public void setEncodeOneFrameTimeoutMs(int timeoutMs) {
        encodeOneFrameTimeoutMs = timeoutMs;
    }

    public void setRenderWaitTimeMs(int timeoutMs) {
        renderWaitTimeMs = timeoutMs;
    }

    /** Leaves preview and writes the source to outPath, reporting progress, then finished. */
    public void makeVideo(String outPath) {
        stopPreview();
        if (source == null) {
            error(ERROR_NO_SOURCE, "no source video");
        } else if (copy(source, outPath, progressListener)) {
            progressListener.onProcessFinished();
        }
    }

    public void release() {
        stopPreview();
        source = null;
        filter.destroy();
    }

    private boolean copy(String from, String to, MRecorderActions.OnProcessProgressListener progress) {
        long total = new File(from).length();
        long done = 0;
        byte[] buffer = new byte[4096];
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                if (progress != null) {
                    progress.onProcessProgress((float) done / total);
                }
            }
            return true;
        } catch (IOException e) {
            error(ERROR_IO, e.toString());
            return false;
        }
    }

    private void error(int what, String msg) {
        if (errorListener != null) {
            errorListener.onErrorCallback(what, 0, msg);
        }
        errorDotListener.onError(what, msg);
    }

    private void setPlaying(boolean playing) {
        if (this.playing != playing) {
            this.playing = playing;
            if (playingListener != null) {
                playingListener.onPlayingStatusChanged(playing);
            }
        }
    }

    private static final class Sticker {
        final MaskModel model;
        final int width;
        final float height;
        float scale;
        PointF displacement;
        float rotate;
        long startMs;
        long endMs;

        Sticker(MaskModel model, int width, float height, float scale) {
            this.model = model;
            this.width = width;
            this.height = height;
            this.scale = scale;
        }
    }
}
