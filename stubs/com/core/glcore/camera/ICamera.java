/*
 * Stand-in for the camera core library "com.core.glcore" (no registry serves it):
 * the camera, with the listener told when a camera is set up.
 */
package com.core.glcore.camera;

import android.hardware.Camera;

public interface ICamera {
    interface onCameraSetListener {
        void onCameraSet(Camera camera);
    }
}
