// Stand-in for Google Play services' ConnectionResult (Play services is a host program on the
// phone that cannot run here): the outcome of connecting a GoogleApiClient.
package com.google.android.gms.common;

/**
 * Result of a connection attempt; {@link #SUCCESS} means Play services are usable.
 */
public final class ConnectionResult {
    /** The connection (or availability check) succeeded. */
    public static final int SUCCESS = 0;

    private final int errorCode;

    /** Makes a result with the given error code. */
    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    /** Returns the error code, {@link #SUCCESS} when there was none. */
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
