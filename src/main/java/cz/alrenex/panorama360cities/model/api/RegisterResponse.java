/*
 * Carries the same two public strings as LoginResponse: username and handle.
 */
package cz.alrenex.panorama360cities.model.api;

public class RegisterResponse {

    public String username;
    public String handle;

}
