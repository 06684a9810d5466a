/*
 * Stand-in for the camera filter library "com.momo.mcamera" (GPU filters no registry serves):
 * the sticker blending filter, with the listener of its sticker state; keeps its sticker model,
 * draws its input.
 */
package com.momo.mcamera.mask;

import project.android.imageprocessing.filter.BasicFilter;

public class StickerBlendFilter extends BasicFilter {
    private MaskModel maskModel;

    public void setMaskModel(MaskModel maskModel) {
        this.maskModel = maskModel;
    }

    public interface StickerStateChangeListener {
        /** Told whether a sticker is now shown. */
        void onStickerStateChanged(boolean showing);
    }
}
