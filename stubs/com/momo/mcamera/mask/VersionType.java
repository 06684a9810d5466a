/*
 * Stand-in for the camera filter library "com.momo.mcamera" (GPU filters no registry serves):
 * the versions of the skin filters.
 */
package com.momo.mcamera.mask;

public class VersionType {
    public enum CXSkinVersion {
        VersionType1, VersionType2, VersionType3
    }
}
