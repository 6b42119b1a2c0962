/*
 * Marker type with no fields or methods; its class alone is the signal.
 */
package cz.alrenex.panorama360cities.event;

public class LoggedInEvent {
}
