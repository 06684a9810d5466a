/*
 * Stand-in for the camera filter library "com.momo.mcamera" (GPU filters no registry serves):
 * a preset filter; each call of getFilterList gives new filters for it.
 */
package com.momo.mcamera.filtermanager;

import com.momo.mcamera.mask.NormalFilter;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;

public class MMPresetFilter {

    public List<BasicFilter> getFilterList() {
        List<BasicFilter> filters = new ArrayList<>();
        filters.add(new NormalFilter());
        return filters;
    }
}
