/*
 * Defers the destroy calls of filters queued from any thread to the next frame this group
 * receives. Those calls then run on the thread that delivers textures, before the frame goes on
 * down the line.
 */
package com.mm.mediasdk.filters;

import com.momo.mcamera.dokibeauty.DokiSingleLineGroupFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * The recorder's root filter line; filters handed to addFilterToDestroy are destroyed on its next
 * draw, on the render thread.
 */
public final class FilterChain extends DokiSingleLineGroupFilter {
    /**
     * A copy-on-write list lets other threads add filters while a draw is looping over it, and
     * lets the loop remove entries while it runs.
     */
    private final List<BasicFilter> filtersToDestroy = new CopyOnWriteArrayList<>();

    public FilterChain(List<BasicFilter> filters) {
        super(filters);
    }

    public void addFilterToDestroy(BasicFilter filter) {
        filtersToDestroy.add(filter);
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        for (BasicFilter filter : filtersToDestroy) {
            filter.destroy();
            // Removed after it is destroyed so that later frames do not destroy it again.
            filtersToDestroy.remove(filter);
        }
        // Queued filters are gone before this frame is drawn through the line.
        super.newTextureReady(texture, source, newData);
    }
}
