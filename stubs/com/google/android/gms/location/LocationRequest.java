// Stand-in for Google Play services' LocationRequest (Play services is a host program on the
// phone that cannot run here): the rate and accuracy asked of the location updates.
package com.google.android.gms.location;

/**
 * How often and how accurately location updates are wanted.
 */
public final class LocationRequest {
    /** Ask for the most accurate locations (all of the device's providers). */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority = PRIORITY_HIGH_ACCURACY;
    private long interval = 3600000L;
    private long fastestInterval = 600000L;

    private LocationRequest() {
    }

    /** Makes a request with the defaults (high accuracy, one hour). */
    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /** The wanted time between updates, in milliseconds. */
    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    /** The shortest time between updates, in milliseconds. */
    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public long getInterval() {
        return interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }
}
