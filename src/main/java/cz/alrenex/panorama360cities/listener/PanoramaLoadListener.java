/*
 * Reports a panorama load's outcome: the finished panorama, or a failure.
 */
package cz.alrenex.panorama360cities.listener;

import com.tortelio.PLIPanorama;

public interface PanoramaLoadListener {
    public void panoramaLoaded(PLIPanorama panorama);
    public void panoramaLoadFailed();
}
