/*
 * Stand-in for the recorder and editor engine "com.talvetra.moment" (no registry serves it):
 * a video processing parameter: the time range from start to end (in milliseconds) of one cut.
 */
package com.talvetra.moment.mediautils.cmds;

public class VideoCut {
    public final long start;
    public final long end;

    public VideoCut(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
