/*
 * Stand-in for the recorder and editor engine "com.talvetra.moment" (no registry serves it):
 * a video processing parameter.
 */
package com.talvetra.moment.mediautils.cmds;

public class VideoEffects {
}
