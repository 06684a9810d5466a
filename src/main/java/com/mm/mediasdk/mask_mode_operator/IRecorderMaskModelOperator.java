package com.mm.mediasdk.mask_mode_operator;

import com.momo.mcamera.mask.MaskModel;

/**
 * Operates on the recorder's sticker models.
 */
public interface IRecorderMaskModelOperator {
    /** Shows the model's sticker; false for no model. */
    boolean addMaskModel(MaskModel maskModel);

    void clearMaskModel();
}
