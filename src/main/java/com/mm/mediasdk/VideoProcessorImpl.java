/*
 * Forwards playback, audio, encoding, sticker and listener calls to one VideoProcessor engine, and
 * keeps three filter slots of its own inside one VideoFilterChain. The slots are the chosen
 * preset, the fixed-size mask filter and the export crop, and swap is the only place their fields
 * change. swap takes a slot's old filter out of the chain and inserts the new one, so each slot
 * field names the filter of that slot that is in the chain now, or null. initFilters must hand
 * over the preset list before changeToFilter can find a preset. Cut and scale edits go through
 * effectUpdated, which always sets the music start and replays only when needAutoPlay is set.
 */
package com.mm.mediasdk;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import com.core.glcore.config.Size;
import com.mm.mediasdk.filters.CropFilter;
import com.mm.mediasdk.filters.MaskGroupFilter;
import com.mm.mediasdk.log.listener.ProgressListenerWrapper;
import com.mm.mediasdk.log.listener.error.ErrorDotLevelTwoListener;
import com.mm.mediasdk.utils.FilterUtils;
import com.mm.mediasdk.videoprocess.VideoFilterChain;
import com.mm.mmutil.FileUtil;
import com.talvetra.moment.VideoProcessor;
import com.talvetra.moment.config.MRecorderActions;
import com.talvetra.moment.mediautils.cmds.TimeRangeScale;
import com.talvetra.moment.mediautils.cmds.VideoCut;
import com.talvetra.moment.mediautils.cmds.VideoEffects;
import com.mm.mediasdk.videoprocess.MoVideo;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.mask.MaskModel;
import java.io.File;
import java.util.List;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilter;

/**
 * The video editor: the engine decodes, plays, mixes audio and encodes, drawing every frame through
 * one {@link VideoFilterChain}: the chosen preset first, then the added filters, the fixed-size
 * filter and the export crop.
 */
public final class VideoProcessorImpl implements IVideoProcessor {
    /**
     * Every decode, preview and export call goes to this engine; the class holds no playback state
     * of its own.
     */
    private final VideoProcessor engine = new VideoProcessor();
    /**
     * Only its filterGroup reaches the engine, in the constructor; every later filter change here
     * goes through this chain.
     */
    private final VideoFilterChain filterChain = new VideoFilterChain();
    /**
     * Stays null until initFilters; while it is null, changeToFilter finds no preset and changes
     * nothing.
     */
    private List<MMPresetFilter> presetFilters;
    /**
     * Put at the chain's head by changeToFilter; while it is null, setFilterIntensity does
     * nothing.
     */
    private SingleLineGroupFilter presetFilter;
    /**
     * Replaced, not added to, by each call to setCustomPreviewSizeAndOpenFixSizeMode.
     */
    private MaskGroupFilter fixSizeFilter;
    /**
     * Set only by makeVideo with a region; makeVideo without one and changeToPreviewMode take it
     * out and set it back to null.
     */
    private CropFilter cropFilter;
    /**
     * Used only when changeToFilter is asked to adjust intensity itself; it stays 1.0 until
     * setNextDefaultIntensity changes it.
     */
    private float nextDefaultIntensity = 1.0f;
    /**
     * Read only by effectUpdated, so it decides replay after time line edits and nothing else.
     */
    private boolean needAutoPlay = true;

    public VideoProcessorImpl() {
        // The engine gets its filter only here; nothing else in this class gives it another one.
        engine.setFilter(filterChain.filterGroup);
        engine.setOnErrorDotDataListener(new ErrorDotLevelTwoListener());
        // Gives the engine a ProgressListenerWrapper around no listener from the start; each later
        // setOnStatusListener call installs a new wrapper.
        setOnStatusListener(null);
    }

    @Override
    public void setPitchShiftProcessMode(String audioPath, String soundTouchPath, int pitch, MRecorderActions.DataProcessListener listener) {
        engine.pitchShift(audioPath, soundTouchPath, pitch, listener);
    }

    @Override
    public void setOutVideoInfo(int height,int width,int frameRate,int bitRate) {
        // Without the flag, the output is encoded with highProfile false.
        setOutVideoInfo(height, width, frameRate, bitRate, false);
    }

    @Override
    public void setOutVideoInfo(int height,int width,int frameRate,int bitRate,boolean highProfile) {
        engine.setOutVideoInfo(height, width, frameRate, bitRate, highProfile);
    }

    @Override
    public void setIFrameOnly(boolean need) {
        engine.setIFrameOnly(need);
    }

    @Override
    public void setOutAudioInfo(int sampleRate, int size, int channelCount, int bitsPerSample) {
        engine.setOutAudioInfo(sampleRate, size, channelCount, bitsPerSample);
    }

    @Override
    public void setLoopBack(boolean loopBack) {
        engine.setLoopBack(loopBack);
    }

    @Override
    public void setPlayingSrcAudioRatio(float ratio) {
        engine.setSrcAudioRatio(ratio);
    }

    @Override
    public void setPlayingMusicAudioRatio(float ratio) {
        engine.setMusicAudioRatio(ratio);
    }

    @Override
    @Deprecated
    public void setSeekStatus(boolean isSeeking) {
        engine.setSeeking(isSeeking);
    }

    @Override
    public void setAudioMixMode(boolean mix) {
        engine.setAudioMixMode(mix);
    }

    @Override
    public void setMediaEncoderMode(int mode) {
        engine.setEncoderMode(mode);
    }

    @Override
    public void setOnProcessErrorListener(MRecorderActions.OnProcessErrorListener listener) {
        engine.setOnProcessErrorListener(listener);
    }

    @Override
    public void setPlayingStatusListener(MRecorderActions.OnPlayingStatusListener onPlayingStatusListener) {
        engine.setOnPlayingStatusListener(onPlayingStatusListener);
    }

    @Override
    public void setOnStatusListener(MRecorderActions.OnProcessProgressListener listener) {
        // Even a null listener reaches the engine wrapped, never as a bare null.
        engine.setOnProcessProgressListener(new ProgressListenerWrapper(listener));
    }

    @Override
    @Deprecated
    public boolean prepareVideo(final MoVideo moVideo) {
        // Only the path is used; the filter, music and effect arguments are passed as null or 0.
        return prepareVideo(moVideo.path, null, 0, 0, 0, 0);
    }

    /**
     * The filter, music and effect arguments choose nothing here: the setters below set those.
     */
    @Override
    public boolean prepareVideo(String videoPath, String filterStyle, int filterLevel, int song, int zip, int emotion) {
        // A missing or empty file is refused before the engine opens it.
        return FileUtil.isValidFile(new File(videoPath)) && engine.prepare(videoPath);
    }

    @Override
    public void setMusic(final String name, final int inPoint, final int outPoint) {
        engine.setMusic(name, inPoint, outPoint);
    }

    @Override
    public void updateVideo(String videoPath) {
        // Opens the new path through prepareVideo, but its boolean result is not passed on to the
        // caller.
        prepareVideo(videoPath, null, 0, 0, 0, 0);
    }

    @Override
    public void setVideoEffect(final VideoEffects videoEffects) {
        engine.setVideoEffect(videoEffects);
    }

    @Override
    public void addScreenSurface(SurfaceHolder surface) {
        engine.setSurface(surface);
    }

    @Override
    public void addSurfaceTexture(SurfaceTexture surfaceTexture) {
        engine.setSurface(surfaceTexture);
    }

    @Override
    public void initFilters(List<MMPresetFilter> filterBundleList) {
        // Keeps the caller's list object itself, so later edits to that list show up in later
        // changeToFilter lookups.
        presetFilters = filterBundleList;
    }

    @Override
    public void addFilter(BasicFilter basicFilter) {
        // Goes to the chain's end at the moment of the call, so after any fixed-size filter or
        // crop that is already there.
        filterChain.appendFilter(basicFilter);
    }

    @Override
    public void addSpecialFilter(List<BasicFilter> list) {
        filterChain.appendFilters(list);
    }

    @Override
    public void deleteFilter(BasicFilter filter) {
        filterChain.removeFilter(filter);
    }

    @Override
    public void startPreview() {
        engine.startPreview();
    }

    @Override
    public void seek(long newPos, boolean seekToSyncNearFrame) {
        engine.seek(newPos, seekToSyncNearFrame);
    }

    @Override
    public void pause() {
        engine.pause();
    }

    @Override
    public void resume() {
        // Resuming is the engine's play; its boolean result is dropped here, unlike in playVideo.
        engine.play();
    }

    @Override
    public void stopPreview() {
        engine.stopPreview();
    }

    @Override
    public void makeVideo(String outVideoFilePath) {
        // Takes out any crop left by an earlier export, so this export writes the full frame.
        cropFilter = swap(cropFilter, null, false);
        engine.makeVideo(outVideoFilePath);
    }

    /**
     * The crop stays in the chain until the next export or the return to preview.
     */
    @Override
    public void makeVideo(String outVideoFilePath, Rect region) {
        // A second export with a new region first takes the old CropFilter out, so only one crop
        // is ever applied.
        cropFilter = swap(cropFilter, new CropFilter(region), false);
        engine.makeVideo(outVideoFilePath);
    }

    @Override
    public void changeToPreviewMode() {
        // The crop is taken out before the preview restarts, so the preview shows the uncropped
        // frame.
        cropFilter = swap(cropFilter, null, false);
        engine.startPreview();
    }

    @Override
    public void release() {
        engine.release();
    }

    @Override
    public boolean isPreviewMode() {
        return engine.isPreviewMode();
    }

    @Override
    public boolean isPlaying() {
        return engine.isPlaying();
    }

    @Override
    public long getDuration() {
        return engine.getDuration();
    }

    @Override
    public void addMaskModel(MaskModel maskModel,int width ,float height, float scale) {
        engine.addSticker(maskModel, width, height, scale);
    }

    @Override
    public void updateMaskModel(PointF displacement, float scale, float rotate, int frameIdx) {
        // The sticker index goes first in the engine's argument order.
        engine.updateSticker(frameIdx, displacement, scale, rotate);
    }

    @Override
    public void setStickerTimeRange(int stickerIndex, long startTimeInMs, long endTimeInMs) {
        engine.setStickerTimeRange(stickerIndex, startTimeInMs, endTimeInMs);
    }

    @Override
    public void removeMaskModel(int frameIdx) {
        engine.removeSticker(frameIdx);
    }

    @Override
    public void restartVideo(SurfaceTexture surface) {
        // The surface must be set before the preview starts so that the preview draws to the new
        // surface.
        engine.setSurface(surface);
        engine.startPreview();
    }

    @Override
    public void setNeedAutoPlay(boolean needAutoPlay) {
        this.needAutoPlay = needAutoPlay;
    }

    @Override
    public void seekVideo(long newPos, boolean seekToSyncNearFrame) {
        engine.seek(newPos, seekToSyncNearFrame);
    }

    @Override
    public boolean playVideo() {
        return engine.play();
    }

    @Override
    public void updateEffect(List<TimeRangeScale> scales, long musicStartTimeUs, boolean changeScale) {
        // Scales reach the engine only when changeScale is set, but effectUpdated still sets the
        // music start on every call.
        if (changeScale) {
            engine.setScales(scales);
        }
        effectUpdated(musicStartTimeUs, changeScale);
    }

    @Override
    public void updateEffect(List<VideoCut> cuts, List<TimeRangeScale> scales, long musicStartTimeUs, boolean changeCut) {
        if (changeCut) {
            // With changeCut, the cuts and the scales are replaced together.
            engine.setCuts(cuts);
            engine.setScales(scales);
        }
        effectUpdated(musicStartTimeUs, changeCut);
    }

    @Override
    public void updateEffect(long musicStartTimeUs, boolean changeScale) {
        // Passes null scales, so with changeScale true the engine gets setScales(null):
        // updateEffect(5000, true) sets no scales, sets music start 5000 and plays if needAutoPlay
        // is set.
        updateEffect(null, musicStartTimeUs, changeScale);
    }

    // A changed time line plays on its own only with auto play set.
    private void effectUpdated(long musicStartTimeUs, boolean timeLineChanged) {
        // Set on every call, whether or not the time line changed.
        engine.setMusicStartTimeUs(musicStartTimeUs);
        // For example, with setNeedAutoPlay(false) an edit with changeScale true updates the
        // engine but does not play.
        if (timeLineChanged && needAutoPlay) {
            engine.play();
        }
    }

    @Override
    public void setBlendBitmap(Bitmap blendedBmp, Bitmap alphaBmp) {
        engine.setBlendBitmap(blendedBmp, alphaBmp);
    }

    @Override
    public void addWatermark(Bitmap watermarkBitmap, final int cornerLocation, int xOffset, int yOffset) {
        engine.setWatermark(watermarkBitmap, cornerLocation, xOffset, yOffset);
    }

    @Override
    public void setFilterIntensity(float intensity) {
        // Affects only the preset in the chain now; a later preset gets its intensity from
        // changeToFilter.
        if (presetFilter != null) {
            presetFilter.setIntensity(intensity);
        }
    }

    /**
     * With autoAdjustIntensity the new preset takes the next default intensity, else the one
     * given. An index with no preset keeps the current one.
     */
    @Override
    public void changeToFilter(final int filterIndex, final boolean autoAdjustIntensity, final float intensity) {
        // FilterUtils builds a new SingleLineGroupFilter on each call, so the cast holds, and
        // going back to an earlier index builds a fresh group rather than reusing the old one.
        SingleLineGroupFilter next = (SingleLineGroupFilter) FilterUtils.getFilterGroupByIndex(filterIndex, presetFilters);
        if (next != null) {
            // For example, with nextDefaultIntensity 0.6 and intensity 0.3, auto adjust gives 0.6
            // and no auto adjust gives 0.3.
            next.setIntensity(autoAdjustIntensity ? nextDefaultIntensity : intensity);
            // head is true, so the preset draws before any filters added through addFilter.
            presetFilter = swap(presetFilter, next, true);
        }
    }

    @Override
    public void setNextDefaultIntensity(float intensity) {
        // The preset in the chain now keeps its intensity; only later changeToFilter calls with
        // auto adjust use this value.
        nextDefaultIntensity = intensity;
    }

    @Override
    public void setSoftAudioDecoder(boolean enable) {
        engine.setSoftAudioDecoder(enable);
    }

    @Override
    public void setEncodeOneFrameTimeoutInMs(int timeoutInMs) {
        engine.setEncodeOneFrameTimeoutMs(timeoutInMs);
    }

    @Override
    public void setRenderWaitTimeInMs(int timeoutInMs) {
        engine.setRenderWaitTimeMs(timeoutInMs);
    }

    @Override
    public void setCustomPreviewSizeAndOpenFixSizeMode(Size previewSize) {
        MaskGroupFilter next = new MaskGroupFilter(previewSize.getWidth(), previewSize.getHeight());
        // The render size is the same as the size the filter was built with.
        next.setRenderSize(previewSize.getWidth(), previewSize.getHeight());
        // Appended at the chain's current end, so whether it comes before or after added filters
        // and the crop depends on the order of calls.
        fixSizeFilter = swap(fixSizeFilter, next, false);
    }

    // Takes old (if any) out of the chain and puts next (if any) at its head or end.
    private <T extends BasicFilter> T swap(BasicFilter old, T next, boolean head) {
        // The old filter is taken out before the new one goes in, so a slot never has two filters
        // in the chain.
        if (old != null) {
            filterChain.removeFilter(old);
        }
        // With head set, the filter goes before everything in the chain; without it, the filter
        // goes after everything.
        if (next != null && head) {
            filterChain.prependFilter(next);
        } else if (next != null) {
            filterChain.appendFilter(next);
        }
        // Returning next lets the caller store it in the slot field, which becomes null when next
        // is null.
        return next;
    }
}
