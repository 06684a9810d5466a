/*
 * Stand-in for the camera filter library "com.momo.mcamera" (GPU filters no registry serves):
 * a pass-through filter.
 */
package com.momo.mcamera.mask;

import project.android.imageprocessing.filter.BasicFilter;

public class NormalFilter extends BasicFilter {
}
