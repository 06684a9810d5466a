/*
 * Stand-in for the recorder and editor engine "com.talvetra.moment" (no registry serves it):
 * one recorded fragment: its file and its length in milliseconds.
 */
package com.talvetra.moment.model;

public class VideoFragment {
    private final String path;
    private final long duration;

    public VideoFragment(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
