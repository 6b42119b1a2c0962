/*
 * Holds a connection flag and a type string, both public and writable after construction.
 */
package cz.alrenex.panorama360cities.event;

public class ConnectivityChangeEvent {

    public boolean connected;
    public String type;

    public ConnectivityChangeEvent(boolean connected, String type) {
        this.connected = connected;
        this.type = type;
    }
}
