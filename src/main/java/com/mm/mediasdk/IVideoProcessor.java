package com.mm.mediasdk;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import com.core.glcore.config.Size;
import com.talvetra.moment.config.MRecorderActions;
import com.talvetra.moment.mediautils.cmds.TimeRangeScale;
import com.talvetra.moment.mediautils.cmds.VideoCut;
import com.talvetra.moment.mediautils.cmds.VideoEffects;
import com.mm.mediasdk.videoprocess.MoVideo;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.mask.MaskModel;

import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Video editing and export: set output formats and listeners, prepare a source, preview with
 * filters, effects and stickers, then call makeVideo to write the file.
 */
public interface IVideoProcessor {

    /**
     *  set pitchshift process mode
     *  default mode(0:stretch_repeat)
     *  already mode
     *  0:stretch_repeat (time gets longer)
     *  1:chop off (time gets shorter)
     *  support:(1)play mode
     *          (2)mediacoder mode
     * @param audioPath  audiopath
     * @param soundTouchPath soundtouch bundle resource
     * @param pitch pitch
     * @param listener data process listener
     */
    void setPitchShiftProcessMode(String audioPath, String soundTouchPath, int pitch, MRecorderActions.DataProcessListener listener);

    /**
     * set videoinfo
     */
    void  setOutVideoInfo(int height,int width,int frameRate,int bitRate);

    /**
     * set videoinfo
     */
    void  setOutVideoInfo(int height,int width,int frameRate,int bitRate,boolean highProfile);

    /**
     * set if only sync frame
     * @param need true if open only sync frame
     */
    void setIFrameOnly(boolean need);

    /**
     * set audioinfo
     * @param sampleRate default 44100HZ
     * @param size default 1024
     * @param channelCount default 2
     * @param bitsPerSample default 16
     */
    void setOutAudioInfo(int sampleRate, int size, int channelCount, int bitsPerSample);

    /**
     * Set the media decoder to loopback mode. It has not been added .
     * loopback does not support mediadecoder and mediaplayer lists; you need to call {{@link VideoProcessorActions#resume}}
     *
     * @param loopBack default false
     */
    void setLoopBack(boolean loopBack);

    /**
     * music volume
     * @param ratio 0-1
     */
    void setPlayingSrcAudioRatio(float ratio);

    /**
     * mv volume
     * @param ratio 0-1
     */
    void setPlayingMusicAudioRatio(float ratio);

    /**
     * Set whether to enter the jump state;
     *
     * @param isSeeking default false
     */
    @Deprecated
    void setSeekStatus(boolean isSeeking);

    /**
     * Setting Audio Mixing Mode
     *
     * @param mix false means recording, then updating music, true means real-time recording mixing
     */
    void setAudioMixMode(boolean mix);

    /**
     * Set the encoder mode：soft or hard
     *
     * @param mode {@link com.momo.mcamera.mask.StickerConfig#MEDIA_ENCODER_MODE_SOFT} or {@link com.momo.mcamera.mask.StickerConfig#MEDIA_ENCODER_MODE_HARDWARE}.
     */
    void setMediaEncoderMode(int mode);

    // callback
    void setOnProcessErrorListener(MRecorderActions.OnProcessErrorListener listener);

    void setPlayingStatusListener(MRecorderActions.OnPlayingStatusListener onPlayingStatusListener);

    void setOnStatusListener(MRecorderActions.OnProcessProgressListener listener);

    /**
     * Set up source videos and processes
     *
     * @param moVideo {@link MoVideo}
     * @return
     */
    @Deprecated
    boolean prepareVideo(final MoVideo moVideo);

    /**
     * 支持视频编辑直接导出视频
     * Set up source videos and processes
     *
     * @param videoPath
     * @param filterStyle
     * @param filterLevel
     * @param song
     * @param zip
     * @param emotion
     * @return
     */
    boolean prepareVideo(String videoPath,
                         String filterStyle,
                         int filterLevel,
                         int song,
                         int zip,
                         int emotion
                         );

    void setMusic(final String name, final int inPoint, final int outPoint);

    void updateVideo(String videoPath);

    void setVideoEffect(final VideoEffects videoEffects);

    void addScreenSurface(SurfaceHolder surface);

    void addSurfaceTexture(SurfaceTexture surfaceTexture);

    void initFilters(List<MMPresetFilter> filterBundleList);

    void addFilter(BasicFilter basicFilter);

    void addSpecialFilter(List<BasicFilter> list);

    void deleteFilter(BasicFilter filter);

    void startPreview();

    /**
     * The flag chooses between seeking to a nearby sync frame and seeking to the exact position.
     */
    void seek(long newPos, boolean seekToSyncNearFrame);

    void pause();

    void resume();

    /**
     * Preview status exit preview mode
     */
    void stopPreview();

    void makeVideo(String outVideoFilePath);

    /**
     * Overload that exports only the given region of the frame.
     */
    void makeVideo(String outVideoFilePath, Rect region);

    /**
     * Jump to preview mode
     */
    void changeToPreviewMode();

    /**
     * release resource
     */
    void release();

    boolean isPreviewMode();

    boolean isPlaying();

    long getDuration();

    /**
     * add sticker
     */
    void addMaskModel(MaskModel maskModel,int width ,float height, float scale);

    void updateMaskModel(PointF displacement, float scale, float rotate, int frameIdx);

    /**
     * Start and end times are in milliseconds.
     */
    void setStickerTimeRange(int stickerIndex, long startTimeInMs, long endTimeInMs);

    void removeMaskModel(int frameIdx);

    //*********************************** surface or orther create(async)***********************************
    void restartVideo(SurfaceTexture surface);

    /**
     * mv need scale
     * @param needAutoPlay default true
     *                     set whether need play after scale finished
     */
    void setNeedAutoPlay(boolean needAutoPlay);

    void seekVideo(long newPos, boolean seekToSyncNearFrame);

    boolean playVideo();

    /**
     * The time-scale list may be null. The changeScale and changeCut flags say whether the scales
     * or cuts themselves changed, or only the music start time, which is in microseconds.
     */
    void updateEffect(@Nullable List<TimeRangeScale> scales, long musicStartTimeUs, boolean changeScale);

    void updateEffect(List<VideoCut> cuts, @Nullable List<TimeRangeScale> scales, long musicStartTimeUs, boolean changeCut);

    void updateEffect(long musicStartTimeUs, boolean changeScale);

    void setBlendBitmap(Bitmap blendedBmp, Bitmap alphaBmp);

    /**
     * The x and y offsets are annotated as non-negative and measured from the chosen corner.
     */
    void addWatermark(Bitmap watermarkBitmap, final int cornerLocation, @IntRange(from = 0) int xOffset, @IntRange(from = 0) int yOffset);

    /**
     * Limited to 0 to 1 inclusive, as is setNextDefaultIntensity.
     */
    void setFilterIntensity(@FloatRange(from = 0f, to = 1f) float intensity);

    void changeToFilter(final int filterIndex, final boolean autoAdjustIntensity, final float intensity);

    void setNextDefaultIntensity(@FloatRange(from = 0f, to = 1f) float intensity);

    /**
     * 是否使用软解，默认是true
     * @param enable
     */
    void setSoftAudioDecoder(boolean enable);

    /**
     * Both timeouts are in milliseconds.
     */
    void setEncodeOneFrameTimeoutInMs(int timeoutInMs);

    void setRenderWaitTimeInMs(int timeoutInMs);

    /**
     * Besides setting the custom preview size, this also switches the processor into fixed-size
     * mode.
     */
    void setCustomPreviewSizeAndOpenFixSizeMode(Size previewSize);
}
