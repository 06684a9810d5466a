/*
 * Wraps a SingleLineGroupFilterPlus and changes its filter line through it, so callers add,
 * prepend or remove BasicFilter stages and then use the public filterGroup for processing.
 */
package com.mm.mediasdk.videoprocess;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilterPlus;

public final class VideoFilterChain {
    @NonNull
    public final SingleLineGroupFilterPlus filterGroup;
    @NonNull
    private final List<BasicFilter> filters = new ArrayList<>();

    public VideoFilterChain() {
        // The group is built over the list field, which is empty at this point.
        filterGroup = new SingleLineGroupFilterPlus(filters);
    }

    // Skips the add when the filter is already the last one in the line.
    public final void appendFilter(BasicFilter basicFilter) {
        List<BasicFilter> filters = filterGroup.getFilters();
        // A null line from the group counts as empty, so the filter is added. Only the last entry
        // is compared, so with line [A, B] appending B is skipped, while appending A gives [A, B,
        // A].
        if (filters == null || !(filters.size() > 0 && filters.get(filters.size() - 1) != null && filters.get(filters.size() - 1).equals(basicFilter))) {
            filterGroup.addEndFilter(basicFilter);
        }
    }

    // Skips the add when the filter is already the first one in the line.
    public final void prependFilter(BasicFilter basicFilter) {
        List<BasicFilter> filters = filterGroup.getFilters();
        // The same check is made on the head: with [A, B], prepending A is skipped, while
        // prepending B gives [B, A, B].
        if (filters == null || !(filters.size() > 0 && filters.get(0) != null && filters.get(0).equals(basicFilter))) {
            filterGroup.addHeadFilter(basicFilter);
        }
    }

    public final void removeFilter(BasicFilter basicFilter) {
        filterGroup.removeFilterFromLine(basicFilter);
    }

    public final void appendFilters(List<BasicFilter> filters) {
        // Unlike appendFilter, no duplicate check is made here, so the same filter can end up
        // twice in a row. An empty list adds nothing.
        for (BasicFilter basicFilter : filters) {
            filterGroup.addEndFilter(basicFilter);
        }
    }
}
