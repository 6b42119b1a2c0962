// Stand-in for the panorama renderer library, which is not available here: the camera that looks around in a panorama.
package com.tortelio;

/**
 * The direction a panorama is looked at, in degrees: yaw turns right from the front face (0) and
 * stays within -180..180, pitch looks up (positive) or down within its limits, fov is the
 * horizontal field of view within its limits.
 */
public interface PLICamera {

    float getYaw();

    float getPitch();

    /** Looks in the given direction; pitch is kept within its limits. */
    void lookAt(float pitch, float yaw);

    void setPitchMin(float pitchMin);

    void setPitchMax(float pitchMax);

    float getFov();

    void setFov(float fov);

    void setFovMin(float fovMin);

    void setFovMax(float fovMax);
}
