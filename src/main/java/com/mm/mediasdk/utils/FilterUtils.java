package com.mm.mediasdk.utils;

import com.momo.mcamera.filtermanager.MMPresetFilter;

import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilter;

public final class FilterUtils {

    private FilterUtils() {
    }

    /**
     * Makes a new filter group for the preset at that index on every call, or null where the list
     * has no such preset.
     */
    public static BasicFilter getFilterGroupByIndex(int index, List<MMPresetFilter> presetFilters) {
        if (presetFilters == null || index < 0 || index >= presetFilters.size()) {
            return null;
        }
        return new SingleLineGroupFilter(presetFilters.get(index).getFilterList());
    }
}
