/*
 * Group filter with two entry points, an AspectFitFilter sized to width by height and a
 * pass-through NormalFilter. These feed inputs 0 and 1 of a SizedMixFilter of the same size, whose
 * output is the group's output; setRenderSize only defers to the base group.
 */
package com.mm.mediasdk.filters;

import project.android.imageprocessing.filter.GroupFilter;
import project.android.imageprocessing.filter.colour.NormalFilter;

public final class MaskGroupFilter extends GroupFilter {
    private final SizedMixFilter mixFilter;

    public MaskGroupFilter(int width, int height) {
        super();
        mixFilter = new SizedMixFilter(width, height);
        AspectFitFilter aspectFitFilter = new AspectFitFilter(width, height);
        NormalFilter normalFilter = new NormalFilter();
        mixFilter.registerFilterLocation(aspectFitFilter, 0);
        mixFilter.registerFilterLocation(normalFilter, 1);

        aspectFitFilter.addTarget(mixFilter);
        normalFilter.addTarget(mixFilter);

        mixFilter.addTarget(this);

        registerInitialFilter(aspectFitFilter);
        registerInitialFilter(normalFilter);
        registerTerminalFilter(mixFilter);
    }

    @Override
    public final void setRenderSize(int width, int height) {
        super.setRenderSize(width, height);
    }
}
