/*
 * Stand-in for the camera filter library "com.momo.mcamera" (GPU filters no registry serves):
 * a filter line that hands the face data it is given to its filters; keeps the last one.
 */
package com.momo.mcamera.dokibeauty;

import com.core.glcore.cv.MMCVInfo;

import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilterPlus;

public class DokiSingleLineGroupFilter extends SingleLineGroupFilterPlus {
    private MMCVInfo mmcvInfo;

    public DokiSingleLineGroupFilter(List<BasicFilter> filters) {
        super(filters);
    }

    public void setMMCVInfo(MMCVInfo mmcvInfo) {
        this.mmcvInfo = mmcvInfo;
    }

    public MMCVInfo getMMCVInfo() {
        return mmcvInfo;
    }
}
