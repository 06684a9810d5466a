/*
 * Sub-line of the recorder's chain: a SingleLineGroupFilterPlus over the given filters, with no
 * behaviour added.
 */
package com.mm.mediasdk.filters;

import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilterPlus;

/**
 * One sub-line of the recorder's filter chain.
 */
public final class FilterLineGroup extends SingleLineGroupFilterPlus {

    public FilterLineGroup(List<BasicFilter> filters) {
        super(filters);
    }
}
