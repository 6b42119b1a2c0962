/*
 * Carries a single message string given at construction.
 */
package cz.alrenex.panorama360cities.model;

public class ErrorObject {

    protected final static String TAG = ErrorObject.class.getName();

    public String message;

    public ErrorObject(String text) {
        message = text;
    }

}
