/*
 * Carries one boolean, purchased, in a message object whose field stays public and writable.
 */
package cz.alrenex.panorama360cities.event;

public class AdRemoverPurchasedEvent  {
    protected static final String TAG = AdRemoverPurchasedEvent.class.getName();

    public boolean purchased;

    public AdRemoverPurchasedEvent(boolean purchased) {
        this.purchased = purchased;
    }
}
