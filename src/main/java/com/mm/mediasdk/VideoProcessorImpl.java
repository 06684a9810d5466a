package com.mm.mediasdk;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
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

public final class VideoProcessorImpl implements IVideoProcessor {

    @Override
    public void setPitchShiftProcessMode(String audioPath, String soundTouchPath, int pitch, MRecorderActions.DataProcessListener listener) {
    }

    @Override
    public void setOutVideoInfo(int height,int width,int frameRate,int bitRate) {
    }

    @Override
    public void setOutVideoInfo(int height,int width,int frameRate,int bitRate,boolean highProfile) {
    }

    @Override
    public void setIFrameOnly(boolean need) {
    }

    @Override
    public void setOutAudioInfo(int sampleRate, int size, int channelCount, int bitsPerSample) {
    }

    @Override
    public void setLoopBack(boolean loopBack) {
    }

    @Override
    public void setPlayingSrcAudioRatio(float ratio) {
    }

    @Override
    public void setPlayingMusicAudioRatio(float ratio) {
    }

    @Override
    @Deprecated
    public void setSeekStatus(boolean isSeeking) {
    }

    @Override
    public void setAudioMixMode(boolean mix) {
    }

    @Override
    public void setMediaEncoderMode(int mode) {
    }

    @Override
    public void setOnProcessErrorListener(MRecorderActions.OnProcessErrorListener listener) {
    }

    @Override
    public void setPlayingStatusListener(MRecorderActions.OnPlayingStatusListener onPlayingStatusListener) {
    }

    @Override
    public void setOnStatusListener(MRecorderActions.OnProcessProgressListener listener) {
    }

    @Override
    @Deprecated
    public boolean prepareVideo(final MoVideo moVideo) {
        return false;
    }

    @Override
    public boolean prepareVideo(String videoPath, String filterStyle, int filterLevel, int song, int zip, int emotion) {
        return false;
    }

    @Override
    public void setMusic(final String name, final int inPoint, final int outPoint) {
    }

    @Override
    public void updateVideo(String videoPath) {
    }

    @Override
    public void setVideoEffect(final VideoEffects videoEffects) {
    }

    @Override
    public void addScreenSurface(SurfaceHolder surface) {
    }

    @Override
    public void addSurfaceTexture(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void initFilters(List<MMPresetFilter> filterBundleList) {
    }

    @Override
    public void addFilter(BasicFilter basicFilter) {
    }

    @Override
    public void addSpecialFilter(List<BasicFilter> list) {
    }

    @Override
    public void deleteFilter(BasicFilter filter) {
    }

    @Override
    public void startPreview() {
    }

    @Override
    public void seek(long newPos, boolean seekToSyncNearFrame) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void stopPreview() {
    }

    @Override
    public void makeVideo(String outVideoFilePath) {
    }

    @Override
    public void makeVideo(String outVideoFilePath, Rect region) {
    }

    @Override
    public void changeToPreviewMode() {
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isPreviewMode() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void addMaskModel(MaskModel mMaskModel,int width ,float height, float scale) {
    }

    @Override
    public void updateMaskModel(PointF displacement, float scale, float rotate, int frameIdx) {
    }

    @Override
    public void setStickerTimeRange(int stickIndex, long startTimeInMs, long endTimeInMs) {
    }

    @Override
    public void removeMaskModel(int frameIdx) {
    }

    @Override
    public void restartVideo(SurfaceTexture surface) {
    }

    @Override
    public void setNeedAutoPlay(boolean needAutoPlay) {
    }

    @Override
    public void seekVideo(long newPos, boolean seekToSyncNearFrame) {
    }

    @Override
    public boolean playVideo() {
        return false;
    }

    @Override
    public void updateEffect(List<TimeRangeScale> scales, long musicStartTimeUs, boolean changeScale) {
    }

    @Override
    public void updateEffect(List<VideoCut> cuts, List<TimeRangeScale> scales, long musicStartTimeUs, boolean changeCut) {
    }

    @Override
    public void updateEffect(long musicStartTimeUs, boolean changeScale) {
    }

    @Override
    public void setBlendBitmap(Bitmap blenedBmp, Bitmap alphaBmp) {
    }

    @Override
    public void addWatermark(Bitmap watermarkBitmap, final int cornerLocation, int xOffset, int yOffset) {
    }

    @Override
    public void setFilterIntensity(float intensity) {
    }

    @Override
    public void changeToFilter(final int filterIndex, final boolean autoAdjustIntensity, final float intensity) {
    }

    @Override
    public void setNextDefaultIntensity(float intensity) {
    }

    @Override
    public void setSoftAudioDecoder(boolean enable) {
    }

    @Override
    public void setEncodeOneFrameTimeoutInMs(int timeoutInMs) {
    }

    @Override
    public void setRenderWaitTimeInMs(int timeoutInMs) {
    }

    @Override
    public void setCustomPreviewSizeAndOpenFixSizeMode(Size previewSize) {
    }
}
