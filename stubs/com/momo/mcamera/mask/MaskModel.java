/*
 * Stand-in for the camera filter library "com.momo.mcamera" (GPU filters no registry serves):
 * a sticker model.
 */
package com.momo.mcamera.mask;

public class MaskModel {
}
