/*
 * Holds the recorder's FilterChain for operations on its root; the interface declares no methods,
 * so this class keeps only the reference.
 */
package com.mm.mediasdk.filters.operator.impl;

import com.mm.mediasdk.filters.FilterChain;
import com.mm.mediasdk.filters.operator.IRecorderRootFilterOperator;

/**
 * Root operator over the recorder's filter chain.
 */
public final class RecorderRootOperator implements IRecorderRootFilterOperator {
    /**
     * The same chain that was given at construction; it is never replaced.
     */
    private final FilterChain filterChain;

    public RecorderRootOperator(FilterChain filterChain) {
        this.filterChain = filterChain;
    }
}
