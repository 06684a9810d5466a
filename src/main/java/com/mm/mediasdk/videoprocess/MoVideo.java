package com.mm.mediasdk.videoprocess;

/**
 * A source video for the video processor.
 */
public final class MoVideo {
    /** The source file. */
    public String path;
}
