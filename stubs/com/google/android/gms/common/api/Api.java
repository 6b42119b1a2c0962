// Stand-in for Google Play services' Api token (Play services is a host program on the phone
// that cannot run here): names an API added to a GoogleApiClient.
package com.google.android.gms.common.api;

/**
 * Names one API a client uses, e.g. LocationServices.API.
 */
public final class Api {
    private final String name;

    /** Makes a token with the given name. */
    public Api(String name) {
        this.name = name;
    }

    /** Returns the API's name. */
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
