/*
 * Stand-in for the recorder and editor engine "com.talvetra.moment" (no registry serves it):
 * a video processing parameter: the time range from start to end (in milliseconds) played at speed.
 */
package com.talvetra.moment.mediautils.cmds;

public class TimeRangeScale {
    public final long start;
    public final long end;
    public final float speed;

    public TimeRangeScale(long start, long end, float speed) {
        this.start = start;
        this.end = end;
        this.speed = speed;
    }
}
