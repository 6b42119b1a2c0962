/*
 * Wraps one PanoramaObject reference, stored as given at construction and exposed read-only
 * through the getter.
 */
package cz.alrenex.panorama360cities.event;

import cz.alrenex.panorama360cities.model.PanoramaObject;

public class PanoramaChangedEvent {
    private PanoramaObject panoramaObject;

    public PanoramaChangedEvent(PanoramaObject panoramaObject) {
        this.panoramaObject = panoramaObject;
    }

    public PanoramaObject getPanoramaObject() {
        return panoramaObject;
    }
}
