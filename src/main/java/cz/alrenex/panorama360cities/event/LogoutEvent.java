/*
 * Marker type with only an empty constructor, so instances carry no data.
 */
package cz.alrenex.panorama360cities.event;

public class LogoutEvent {

    public LogoutEvent() {
    }
}
