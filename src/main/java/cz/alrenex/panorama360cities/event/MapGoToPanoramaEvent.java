/*
 * Wraps one PanoramaObject reference, stored as given at construction and exposed read-only
 * through the getter.
 */
package cz.alrenex.panorama360cities.event;

import cz.alrenex.panorama360cities.model.PanoramaObject;

public class MapGoToPanoramaEvent {
    private PanoramaObject panoramaObject;

    public MapGoToPanoramaEvent(PanoramaObject panoramaObject) {
        this.panoramaObject = panoramaObject;
    }

    public PanoramaObject getPanoramaObject() {
        return panoramaObject;
    }
}
