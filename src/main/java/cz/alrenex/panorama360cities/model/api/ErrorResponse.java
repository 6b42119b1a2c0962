/*
 * Holds one ErrorObject, set through the constructor and exposed as a public field.
 */
package cz.alrenex.panorama360cities.model.api;

import cz.alrenex.panorama360cities.model.ErrorObject;

public class ErrorResponse {

    protected static final String TAG = ErrorResponse.class.getName();

    public ErrorObject error;

    public ErrorResponse(ErrorObject error) {
        this.error = error;
    }

}
