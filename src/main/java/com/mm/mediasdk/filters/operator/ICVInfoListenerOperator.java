package com.mm.mediasdk.filters.operator;

/**
 * Operates on the listeners of the recorder's face data.
 */
public interface ICVInfoListenerOperator {
}
