/*
 * Marker type with no data besides a logging tag; its class alone is the signal.
 */
package cz.alrenex.panorama360cities.event;

public class BackPressedEvent {
    protected static final String TAG = BackPressedEvent.class.getName();
}
