/*
 * Stand-in for the camera core library "com.core.glcore" (no registry serves it):
 * the older recorder configuration.
 */
package com.core.glcore.config;

public class MRConfig {
}
