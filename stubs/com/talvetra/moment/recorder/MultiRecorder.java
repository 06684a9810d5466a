/*
 * Stand-in for the recorder and editor engine "com.talvetra.moment" (no registry serves it):
 * the camera and encoder engine (a device: plain stand-in).
 */
package com.talvetra.moment.recorder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.filter.BasicFilter;

public class MultiRecorder {
    private final List<BasicFilter> filtersToDestroy = new CopyOnWriteArrayList<>();

    public void addFilterToDestroy(BasicFilter filter) {
        filtersToDestroy.add(filter);
    }

    public interface cameraPreviewInfo {
    }
}
