package com.mm.mediasdk.filters.operator;

/**
 * Operates on the root of the recorder's filter chain.
 */
public interface IRecorderRootFilterOperator {
}
