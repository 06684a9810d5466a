package com.mm.mediasdk.mask_mode_operator;

/**
 * Operates on the recorder's sticker models.
 */
public interface IRecorderMaskModelOperator {
}
