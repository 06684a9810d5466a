/*
 * Renders a single bitmap offscreen through a swappable filter and captures the result, with
 * segmentation set up for that image. init wires a bitmap input, a filter chain and an endpoint
 * into an OffscreenRenderer, then prepares detection data. Before each render a listener passes
 * the shared MMCVInfo into the chain. capture and switchInnerFilter dereference renderer and
 * lineFilter, so init must run before either of them.
 */
package com.mm.mediasdk.gl.offscreen;

import android.graphics.Bitmap;

import com.core.glcore.cv.MMCVInfo;
import com.core.glcore.util.SegmentHelper;
import com.talvetra.resdownloader.manager.ModelResourceManager;
import com.mm.mediasdk.filters.FilterChain;
import com.mm.mediasdk.utils.ImageUtil;
import com.mm.mmutil.FileUtil;
import com.momo.mcamera.dokibeauty.DokiSingleLineGroupFilter;

import java.io.File;
import java.util.ArrayList;

import project.android.imageprocessing.filter.BasicFilter;

public final class OffscreenSegmentRenderProcess implements IOffScreenSegmentRenderProcess
{
    private OffscreenRenderer renderer;
    private BasicFilter innerFilter;
    private DokiSingleLineGroupFilter lineFilter;
    private MMCVInfo mmcvInfo;  // 算法信息
    private byte[] mDstFrameData;

    @Override
    public void init(Bitmap inputBitmap)
    {
        // 初始化renderer
        renderer = new OffscreenRenderer(inputBitmap.getWidth(), inputBitmap.getHeight());
        // 添加源点
        OffscreenBitmapInput bitmapSourceFilter = new OffscreenBitmapInput(renderer, inputBitmap);
        // The chain starts with no filters, so until switchInnerFilter is called the bitmap passes
        // straight from the input to the endpoint.
        lineFilter = new FilterChain(new ArrayList<>());
        bitmapSourceFilter.addTarget(lineFilter);
        renderer.setInput(bitmapSourceFilter);
        // 添加终点
        OffscreenEndpoint endFilter = new OffscreenEndpoint(renderer);
        lineFilter.addTarget(endFilter);
        renderer.start();
        renderer.requestRender();
        renderer.renderStatusListener = new OffscreenRenderer.OnRenderStatusListener()
        {
            @Override
            public void onBeforeRender()
            {
                // mmcvInfo is only assigned in prepareDetection, which runs after this listener is
                // installed, so renders that come earlier skip this step.
                if ((lineFilter != null) && (mmcvInfo != null))
                {
                    lineFilter.setMMCVInfo(mmcvInfo);   // 传给底层
                }
            }

            @Override
            public void onAfterRender()
            {

            }
        };

        // 准备检测所需的帧数据和分割参数
        prepareDetection(inputBitmap);
    }

    private void prepareDetection(Bitmap srcBitmap)
    {

        // The RGB bytes are converted once and then reused by any later call of this method.
        if (mDstFrameData == null)
        {
            mDstFrameData = ImageUtil.bitmap2RGB(srcBitmap);
        }

        MMCVInfo frameMmcvInfo = new MMCVInfo();
        frameMmcvInfo.setFrontCamera(false);
        frameMmcvInfo.setCameraDegree(0);
        frameMmcvInfo.setRestoreDegree(0);
        frameMmcvInfo.setFrameData(mDstFrameData);
        frameMmcvInfo.setWidth(srcBitmap.getWidth());
        frameMmcvInfo.setHeight(srcBitmap.getHeight());
        // The first call keeps the new info object as it is; later calls copy only the warp points
        // and leave the existing frame data and size.
        if (mmcvInfo == null)
        {
            mmcvInfo = frameMmcvInfo;
        } else
        {
            mmcvInfo.dstWarpPoints = frameMmcvInfo.dstWarpPoints;
            mmcvInfo.srcWarpPoints = frameMmcvInfo.srcWarpPoints;
        }
        // 以下为SegmentHelper需要的素材

        File resource = ModelResourceManager.getInstance().getResource("mmcv_android_mace_moment_sg_model");
        // If the model resource is absent or invalid, no model path is set here and SegmentHelper
        // keeps whatever path it had before.
        if ((resource != null) && FileUtil.isValidFile(resource))
        {
            SegmentHelper.setModelPath(resource.getAbsolutePath());
        }
        // These SegmentHelper settings are made through the class itself, so they are shared with
        // every other user of it and describe an upright, back-camera image of the bitmap's size.
        SegmentHelper.setWidth(srcBitmap.getWidth());
        SegmentHelper.setHeight(srcBitmap.getHeight());
        SegmentHelper.setRotateDegree(0);
        SegmentHelper.setRestoreDegree(0);
        SegmentHelper.setIsFrontCamera(false);
        mmcvInfo.setVideoMode(false);
        if (renderer != null)
        {
            renderer.requestRender();
        }
    }


    @Override
    public void capture(OffscreenRenderer.OnCaptureFrameListener captureFrameListener)
    {
        // The listener and flag are set when the renderer runs this task, not on the calling
        // thread, and the inner render request makes the frame draw with capture on.
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                renderer.captureFrameListener = captureFrameListener;
                renderer.captureRequested = true;
                renderer.requestRender();
            }
        };
        // The list is locked while adding so the add cannot interleave with other code that
        // synchronizes on it.
        synchronized (renderer.pendingTasks)
        {
            renderer.pendingTasks.add(runnable);
        }
        // This render request makes the renderer pick up the queued task.
        renderer.requestRender();
    }

    @Override
    public void switchInnerFilter(BasicFilter innerFilter)
    {
        // Removing the previous filter first keeps at most one inner filter at the end of the
        // chain.
        if (this.innerFilter != null)
        {
            lineFilter.removeFilterFromLine(this.innerFilter);
        }
        this.innerFilter = innerFilter;
        lineFilter.addEndFilter(this.innerFilter);
        if (renderer != null)
        {
            renderer.requestRender();
        }
    }

    @Override
    public void release()
    {
        if (renderer != null)
        {
            renderer.release();
        }
    }
}
