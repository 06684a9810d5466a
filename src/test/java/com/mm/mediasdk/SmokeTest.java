package com.mm.mediasdk;

import android.graphics.Bitmap;

import com.mm.mediasdk.gl.offscreen.IOffScreenSegmentRenderProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void offscreen() throws Exception {
        IOffScreenSegmentRenderProcess p = MoMediaManager.createOffScreenSegmentRenderProcess();
        p.init(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        CountDownLatch latch = new CountDownLatch(1);
        Bitmap[] out = new Bitmap[1];
        p.capture(b -> { out[0] = b; latch.countDown(); });
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertEquals(8, out[0].getWidth());
        p.release();
    }
}
