/*
 * Carries two public strings, a username and a handle.
 */
package cz.alrenex.panorama360cities.model.api;

public class LoginResponse {

    public String username;
    public String handle;

}
