/*
 * Stand-in for the recorder and editor engine "com.talvetra.moment" (no registry serves it):
 * the older recorder; it destroys the filters handed to it on its next frame.
 */
package com.talvetra.moment.recorder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.filter.BasicFilter;

public class MomoRecorder {
    private final List<BasicFilter> filtersToDestroy = new CopyOnWriteArrayList<>();

    public void addFilterToDestory(BasicFilter filter) {
        filtersToDestroy.add(filter);
    }

    public void onFrame() {
        for (BasicFilter filter : filtersToDestroy) {
            filter.destroy();
        }
        filtersToDestroy.clear();
    }
}
