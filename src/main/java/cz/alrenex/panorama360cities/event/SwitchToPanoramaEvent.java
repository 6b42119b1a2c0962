/*
 * Wraps one PanoramaObject reference, stored as given at construction and exposed read-only
 * through the getter, plus a logging tag.
 */
package cz.alrenex.panorama360cities.event;

import cz.alrenex.panorama360cities.model.PanoramaObject;

public class SwitchToPanoramaEvent {
    protected static final String TAG = SwitchToPanoramaEvent.class.getName();

    private PanoramaObject panoramaObject;

    public SwitchToPanoramaEvent(PanoramaObject panoramaObject) {
        this.panoramaObject = panoramaObject;
    }

    public PanoramaObject getPanoramaObject() {
        return panoramaObject;
    }
}
