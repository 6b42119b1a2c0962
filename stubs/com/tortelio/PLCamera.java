// Stand-in for the panorama renderer library, which is not available here: the camera that looks around in a panorama.
package com.tortelio;

/**
 * A camera that starts at the front face, level, with a 90 degree field of view.
 */
public class PLCamera implements PLICamera {
    private float yaw;
    private float pitch;
    private float pitchMin = -90f;
    private float pitchMax = 90f;
    private float fov = 90f;
    private float fovMin = 1f;
    private float fovMax = 179f;

    @Override
    public float getYaw() {
        return yaw;
    }

    @Override
    public float getPitch() {
        return pitch;
    }

    @Override
    public void lookAt(float pitch, float yaw) {
        this.pitch = Math.max(pitchMin, Math.min(pitchMax, pitch));
        yaw %= 360f;
        if (yaw > 180f) {
            yaw -= 360f;
        } else if (yaw <= -180f) {
            yaw += 360f;
        }
        this.yaw = yaw;
    }

    @Override
    public void setPitchMin(float pitchMin) {
        this.pitchMin = pitchMin;
        lookAt(pitch, yaw);
    }

    @Override
    public void setPitchMax(float pitchMax) {
        this.pitchMax = pitchMax;
        lookAt(pitch, yaw);
    }

    @Override
    public float getFov() {
        return fov;
    }

    @Override
    public void setFov(float fov) {
        this.fov = Math.max(fovMin, Math.min(fovMax, fov));
    }

    @Override
    public void setFovMin(float fovMin) {
        this.fovMin = fovMin;
        setFov(fov);
    }

    @Override
    public void setFovMax(float fovMax) {
        this.fovMax = fovMax;
        setFov(fov);
    }
}
