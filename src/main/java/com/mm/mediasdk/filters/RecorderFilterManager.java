/*
 * Builds and drives the recording filter chain, a list handed to FilterChain. With a sticker
 * filter, the full constructor fills it with a face beauty line, a split line, a sticker line and
 * a trailing NormalFilter; the short constructor adds only the split filter. switchFilter turns
 * swipe gestures into a pair of preset filters that splitChangeFilter blends by the swipe
 * fraction. Every filter the split filter hands back goes through recycleFilter to whichever
 * recorder, pipeline or chain is set. The beauty setters forward values to the filters built by
 * the constructor and do nothing for filters that were never created or have been removed.
 */
package com.mm.mediasdk.filters;

import android.content.Context;

import com.cosmos.mdlog.MDLog;
import com.talvetra.moment.recorder.MomoRecorder;
import com.talvetra.moment.recorder.MultiRecorder;
import com.mm.mediasdk.bean.MRSDKConfig;
import com.mm.mediasdk.filters.getter.IRecorderFilterGroupGetter;
import com.mm.mediasdk.filters.operator.IRecorderRootFilterOperator;
import com.mm.mediasdk.filters.operator.impl.RecorderRootOperator;
import com.mm.mediasdk.utils.FilterUtils;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.filtermanager.SplitChangeFilter;
import com.momo.mcamera.mask.AISkinWhiteningFilter;
import com.momo.mcamera.mask.BaseSkinComposeFilter;
import com.momo.mcamera.mask.BeautyFace;
import com.momo.mcamera.mask.BigEyeFilter;
import com.momo.mcamera.mask.BodyWarpFilter;
import com.momo.mcamera.mask.CXSkinBeautyManger;
import com.momo.mcamera.mask.FaceBlushFilter;
import com.momo.mcamera.mask.FaceWarpFilter;
import com.momo.mcamera.mask.NormalFilter;
import com.momo.mcamera.mask.StickerAdjustFilter;
import com.momo.mcamera.mask.VersionType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilterPlus;

/**
 * 设备无关<br>
 * 录制滤镜管理
 */
public final class RecorderFilterManager implements IRecorderFilterGroupGetter {
    /**
     * Set only by the constructor that takes a sticker filter; the preset-list constructor leaves
     * this field and rootOperator null.
     */
    private MRSDKConfig config;
    //录制sdk
    public MomoRecorder momoRecorder;
    /**
     * These are public fields set from outside; whichever of them is set decides where
     * recycleFilter sends filters.
     */
    public MultiRecorder multiRecorder;
    public FastImageProcessingPipeline pipeline;
    //滤镜链各子链
    private SingleLineGroupFilterPlus faceBeautyLine;
    private SingleLineGroupFilterPlus stickerLine;
    private SingleLineGroupFilterPlus splitLine;
    public FilterListener listener;
    //滤镜列表
    private List<BasicFilter> filterList;
    //当前主要处理分屏
    public SplitChangeFilter splitChangeFilter;
    //美颜滤镜
    private CXSkinBeautyManger skinBeautyFilter;
    private BaseSkinComposeFilter skinComposeFilter;
    private AISkinWhiteningFilter skinWhiteningFilter;
    private FaceWarpFilter faceWarpFilter;
    private BodyWarpFilter bodyWarpFilter;
    private BigEyeFilter bigEyeFilter;
    private FaceBlushFilter faceBlushFilter;
    //修改预览
    private StickerAdjustFilter stickerAdjustFilter;
    /**
     * This is the pair given to splitChangeFilter on each switch: currentFilter is the incoming or
     * settled preset, and previousFilter is the one being left, or a NormalFilter after a settle.
     */
    public BasicFilter currentFilter;
    public BasicFilter previousFilter;
    public boolean enabled;
    public FilterChain filterChain;
    private IRecorderRootFilterOperator rootOperator;
    /**
     * The full constructor sets hasFaceBeauty to true and blushEnabled is never cleared, so the
     * whitening and blush filters are always built there.
     */
    private boolean hasFaceBeauty = false;
    private boolean blushEnabled = true;
    private boolean verticalSplit = false;

    //切换滤镜相关
    private int currentIndex;
    private List<MMPresetFilter> presetFilters;
    /**
     * Intensity of the filter the user is on, updated by setIntensity2; defaultIntensity goes to a
     * filter that has just been swiped to.
     */
    private float currentIntensity = 1.0f;
    //默认的其他滤镜强度
    public float defaultIntensity = 1.0f;
    /**
     * Index of the last settled filter; the starting value of -1 makes the first settle apply
     * defaultIntensity.
     */
    private int lastIndex = -1;

    //构造函数
    public RecorderFilterManager(List<MMPresetFilter> list) {
        // Short form without beauty filters: the chain holds only the split filter, and the face,
        // split and sticker line getters return null.
        presetFilters = list;
        currentIndex = 0;
        filterList = new CopyOnWriteArrayList<>();

        splitChangeFilter = new SplitChangeFilter(new NormalFilter(), new NormalFilter());
        splitChangeFilter.changeMix(0);
        filterList.add(this.splitChangeFilter);
        filterChain = new FilterChain(filterList);
    }

    public RecorderFilterManager(Context context, StickerAdjustFilter stickerAdjustFilter, List<MMPresetFilter> list) {
        // Uses a config built from a builder given null.
        this(context, stickerAdjustFilter, list, new MRSDKConfig.Builder(null).build());
    }

    public RecorderFilterManager(Context context, StickerAdjustFilter stickerAdjustFilter, List<MMPresetFilter> list, MRSDKConfig config) {
        this.config = config;
        this.stickerAdjustFilter = stickerAdjustFilter;
        hasFaceBeauty = true;
        presetFilters = list;
        currentIndex = 0;
        filterList = new CopyOnWriteArrayList<>();//线程安全

        // Without a sticker filter nothing is built here: the chain is empty, and
        // splitChangeFilter and every beauty filter stay null.
        if (this.stickerAdjustFilter != null) {
            List<BasicFilter> faceBeautyLineList = new CopyOnWriteArrayList<>();

            faceWarpFilter = new FaceWarpFilter();
            faceBeautyLineList.add(this.faceWarpFilter);
            bigEyeFilter = new BigEyeFilter();
            faceBeautyLineList.add(this.bigEyeFilter);

            // Buffing type 0 selects version 1, type 1 selects version 2, and any other value
            // keeps version 3.
            VersionType.CXSkinVersion type =VersionType.CXSkinVersion.VersionType3;
            switch (config.getBuffingType()){
                case 0:
                    type = VersionType.CXSkinVersion.VersionType1;
                    break;
                case 1:
                    type = VersionType.CXSkinVersion.VersionType2;
                    break;
            }
            skinBeautyFilter = new CXSkinBeautyManger(context,type);
            skinComposeFilter = skinBeautyFilter.getSkinBeautyFilter();
            // Starting smoothing level before any setSkinLevel call.
            skinBeautyFilter.setSkinLevel(0.25f);
            faceBeautyLineList.add(this.skinComposeFilter);

            if (hasFaceBeauty) {
                skinWhiteningFilter = new AISkinWhiteningFilter();

                VersionType.CXSkinVersion whiteType =VersionType.CXSkinVersion.VersionType1;
                // Whitening type 1 selects version 2; any other value selects version 1.
                if(config.getWhiteningType() == 1){
                    whiteType = VersionType.CXSkinVersion.VersionType2;
                }
                faceBeautyLineList.add(skinWhiteningFilter.getSkinWhiteningFilter(context, whiteType));
            }

            if (blushEnabled) {
                faceBlushFilter = new FaceBlushFilter();
                // Blush starts at intensity 0, and no setter in this class changes it.
                faceBlushFilter.setIntensity(0);
                faceBeautyLineList.add(faceBlushFilter);
            }

            bodyWarpFilter = new BodyWarpFilter();
            faceBeautyLineList.add(this.bodyWarpFilter);
            // The face line runs face warp, big eye, skin smoothing, whitening, blush and body
            // warp; the chain then runs face beauty line, split line, sticker line and
            // NormalFilter.
            faceBeautyLine = new FilterLineGroup(faceBeautyLineList);
            filterList.add(faceBeautyLine);


            splitChangeFilter = new SplitChangeFilter(new NormalFilter(), new NormalFilter());
            splitChangeFilter.changeMix(0);

            List<BasicFilter> splitLineList = new CopyOnWriteArrayList<>();
            splitLineList.add(this.splitChangeFilter);
            splitLine = new FilterLineGroup(splitLineList);
            filterList.add(splitLine);

            List<BasicFilter> stickerLineList = new CopyOnWriteArrayList<>();
            stickerLineList.add(this.stickerAdjustFilter);
            stickerLine = new FilterLineGroup(stickerLineList);
            filterList.add(stickerLine);

            filterList.add(new NormalFilter());
        }
        filterChain = new FilterChain(filterList);
        rootOperator = new RecorderRootOperator(filterChain);
    }

    /**
     * shouldCreateNew marks that the next mid-swipe call must rebuild the filter pair. lastSwipeUp
     * is the direction of the previous call and starts false, so the first upward swipe counts as
     * a change of direction.
     */
    private boolean shouldCreateNew = true;
    private boolean lastSwipeUp = false;

    /**
     * 对外切换滤镜的接口
     *
     * @param index               目标滤镜在数组中的位置
     * @param up                  是否向后切换
     * @param currentFilterAlpha  当前滤镜的透明度 范围为 0-1
     */
    public final void switchFilter(int index, boolean up, float currentFilterAlpha) {
        // if index < 0 return
        MDLog.d("media", "index is " + index + " up is " + up + " current ratio " + currentFilterAlpha + " lastSwipeUp " + lastSwipeUp + " shouldCreateNew " + shouldCreateNew);
        if (index < 0) {
            return;
        }

        currentIndex = index;
        // if new situation (swipe toward opposite direction)
        if (lastSwipeUp != up) {
            lastSwipeUp = up;
            shouldCreateNew = false;
            updateFilterPair(up);
        } else {
            // An alpha of exactly 0 or 1 means the swipe has settled: the preset at index is
            // placed against a NormalFilter with alpha forced to 1, so the mix becomes 0. Its
            // intensity is defaultIntensity when index differs from lastIndex, and
            // currentIntensity otherwise.
            if (currentFilterAlpha == 0.0f || currentFilterAlpha == 1.0f) {
                // mean both base on the same filter, this will be reset for next swipe
                shouldCreateNew = true;
                currentFilter = FilterUtils.getFilterGroupByIndex(index, presetFilters);
                previousFilter = new NormalFilter();
                currentFilterAlpha = 1.0f;
                if (currentFilter != null && currentFilter instanceof SingleLineGroupFilter && lastIndex != index) {
                    ((SingleLineGroupFilter) currentFilter).setIntensity(defaultIntensity);
                } else if (currentFilter != null && currentFilter instanceof SingleLineGroupFilter) {
                    ((SingleLineGroupFilter) currentFilter).setIntensity(currentIntensity);
                }
                lastIndex = index;
            } else if(shouldCreateNew){
                shouldCreateNew = false;
                // first time swipe after new situation, create new filter based on up
                updateFilterPair(up);
            }
        }

        if (splitChangeFilter != null) {
            ArrayList<BasicFilter> returnFilters;
            // Vertical split swaps the argument order, so the previous and current filters trade
            // sides.
            if (verticalSplit) {
                returnFilters = splitChangeFilter.changeFilter(currentFilter, previousFilter);
            } else {
                returnFilters = splitChangeFilter.changeFilter(previousFilter, currentFilter);
            }
            // The mix is 1 minus alpha, so an alpha of 0.3 gives 0.7; whatever changeFilter
            // returns is passed to recycleFilter.
            splitChangeFilter.changeMix(1 - currentFilterAlpha);
            for (BasicFilter recycle : returnFilters) {
                recycleFilter(recycle);
            }
        }
    }

    /**
     * Builds the pair for a swipe from currentIndex. On an upward swipe, current is index + 1 at
     * defaultIntensity and previous is index at currentIntensity. On a downward swipe, current is
     * index at currentIntensity and previous is index - 1 at defaultIntensity, wrapping to the
     * last preset from index 0; with 5 presets, index 0 pairs with 4.
     */
    private void updateFilterPair(boolean up) {
        if (up) {
            // 上滑时，currentFilter为下一个滤镜，previousFilter为当前滤镜
            currentFilter = FilterUtils.getFilterGroupByIndex(currentIndex + 1, presetFilters);
            previousFilter = FilterUtils.getFilterGroupByIndex(currentIndex, presetFilters);
            if (currentFilter != null && currentFilter instanceof SingleLineGroupFilter) {
                ((SingleLineGroupFilter) currentFilter).setIntensity(defaultIntensity);
            }

            if (previousFilter != null && previousFilter instanceof SingleLineGroupFilter) {
                ((SingleLineGroupFilter) previousFilter).setIntensity(currentIntensity);
            }
        } else {
            // 下滑时，currentFilter为当前滤镜，previousFilter为前一个滤镜
            currentFilter = FilterUtils.getFilterGroupByIndex(currentIndex, presetFilters);
            if (currentIndex == 0) {
                previousFilter = FilterUtils.getFilterGroupByIndex(presetFilters.size() - 1, presetFilters);
            } else {
                previousFilter = FilterUtils.getFilterGroupByIndex(currentIndex - 1, presetFilters);
            }

            if (currentFilter != null && currentFilter instanceof SingleLineGroupFilter) {
                ((SingleLineGroupFilter) currentFilter).setIntensity(currentIntensity);
            }

            if (previousFilter != null && previousFilter instanceof SingleLineGroupFilter) {
                ((SingleLineGroupFilter) previousFilter).setIntensity(defaultIntensity);
            }
        }

    }

    /**
     * 皮肤平滑美颜
     *
     * @param level 范围0,1
     */
    public final void setSkinLevel(float level) {
        // Both the compose filter and its manager are required, and they exist only when a sticker
        // filter was given.
        if(skinComposeFilter != null){
            if(skinBeautyFilter != null)
            skinBeautyFilter.setSkinLevel(level);
        }
    }

    public final void setEyeScale(float eyeScale){
        if(bigEyeFilter != null){
            bigEyeFilter.setEyeScale(eyeScale);
        }
    }

    public final void setThinFaceScale(float scale){
        if(faceWarpFilter != null){
            faceWarpFilter.setThinFaceScale(scale);
        }
    }

    public final void setSlimmingScale(float scale){
        if(bodyWarpFilter != null){
            bodyWarpFilter.setSlimmingScale(scale);
        }
    }

    public final void setLongLegScale(float scale){
        if(bodyWarpFilter != null){
            bodyWarpFilter.setLongLegScale(scale);
        }
    }

    /**
     * 皮肤美白
     *
     * @param level 范围0,1
     */
    public final void setSkinLightLevel(float level) {
        if(skinWhiteningFilter != null){
            skinWhiteningFilter.setSkinLightLevel(level);
        }
    }

    /**
     * 滤镜美妆融合系数
     *
     * @param intensity 范围0,1
     */
    public final void setIntensity2(float intensity) {
        // The value is kept only when the current filter accepts it; otherwise the call is ignored
        // and currentIntensity is unchanged.
        if (currentFilter != null && currentFilter instanceof SingleLineGroupFilter) {
            ((SingleLineGroupFilter) currentFilter).setIntensity(intensity);
            currentIntensity = intensity;
        }
    }

    public final void setVerticalSplit(boolean verticalSplit) {
        // The flag is stored only when a split filter exists, so switchFilter never reads a value
        // that the filter did not receive.
        if (splitChangeFilter != null) {
            this.verticalSplit = verticalSplit;
            splitChangeFilter.setVSplit(verticalSplit);
        }
    }

    /**
     * Hands a filter to the first owner that is set, in the order momoRecorder, multiRecorder,
     * pipeline, listener, filterChain; a null filter is ignored.
     */
    public final void recycleFilter(BasicFilter filter) {
        if (filter == null) {
            return;
        }

        //根据使用的sdk分别加入到filter的待销毁队列中
        if (momoRecorder != null) {
            momoRecorder.addFilterToDestory(filter);
        } else if (multiRecorder != null) {
            multiRecorder.addFilterToDestroy(filter);
        } else if (pipeline != null) {
            pipeline.addFilterToDestroy(filter);
        } else if (listener != null) {
            // nothing is recycled while a listener is set
        } else if (filterChain != null) {
            filterChain.addFilterToDestroy(filter);
        }
    }

    public final void recycleStashedFilters() {
        // splitChangeFilter is null in the constructor path without a sticker filter.
        if (splitChangeFilter == null) {
            return;
        }
        // Whatever the split filter had stashed is routed the same way as the filters replaced in
        // switchFilter.
        List<BasicFilter> recycledFilterList = splitChangeFilter.unStash();
        for (BasicFilter recyFilter : recycledFilterList) {
            recycleFilter(recyFilter);
        }
    }

    /**
     * 更新美型
     */
    public final void updateFaceWarp(boolean hasFace, BeautyFace beautyFace) {
        // The face line exists only when a sticker filter was given.
        if (faceBeautyLine == null) {
            return;
        }

        // With no face data, the big-eye and face-warp filters are recreated and added at the
        // line's head if they had been removed.
        if(!hasFace || beautyFace == null){
            if(bigEyeFilter == null){
                bigEyeFilter = new BigEyeFilter();
                faceBeautyLine.addHeadFilter(this.bigEyeFilter);
            }

            if(faceWarpFilter == null){
                faceWarpFilter = new FaceWarpFilter();
                faceBeautyLine.addHeadFilter(this.faceWarpFilter);
            }
        }else{
            float eyeFactor = beautyFace.getBigEyeValue();
            float faceFactor = beautyFace.getThinFaceValue();
            // If the face already carries a positive big-eye or thin-face value, both filters
            // leave the line and are nulled, so setEyeScale and setThinFaceScale do nothing until
            // the filters come back.
            if((eyeFactor > 0 || faceFactor > 0)){
                if(bigEyeFilter != null){
                    faceBeautyLine.removeFilterFromLine(bigEyeFilter);
                    bigEyeFilter = null;
                }
                if(faceWarpFilter != null){
                    faceBeautyLine.removeFilterFromLine(faceWarpFilter);
                    faceWarpFilter = null;
                }
                return;
            }else{
                // Otherwise the filters are restored as in the no-face case.
                if(bigEyeFilter == null){
                    bigEyeFilter = new BigEyeFilter();
                    faceBeautyLine.addHeadFilter(this.bigEyeFilter);
                }
                if(faceWarpFilter == null){
                    faceWarpFilter = new FaceWarpFilter();
                    faceBeautyLine.addHeadFilter(this.faceWarpFilter);
                }
            }
        }
    }


    @Override
    public final SingleLineGroupFilterPlus getFaceBeautySingleLineGroup() {
        // The three line getters return null with the short constructor or when no sticker filter
        // was given.
        return faceBeautyLine;
    }

    @Override
    public final SingleLineGroupFilterPlus getSplitSingleLineGroup() {
        return splitLine;
    }

    @Override
    public final SingleLineGroupFilterPlus getStickerSingleLineGroup() {
        return stickerLine;
    }

    @Override
    public final IRecorderRootFilterOperator getRootFilterOperator() {
        // Null with the short constructor.
        return rootOperator;
    }

    /**
     * Has no methods; when no recorder or pipeline is set, a non-null listener stops recycleFilter
     * from passing filters on to filterChain.
     */
    public interface FilterListener {
    }
}
