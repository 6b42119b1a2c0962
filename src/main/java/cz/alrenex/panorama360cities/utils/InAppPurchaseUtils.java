package cz.alrenex.panorama360cities.utils;

import android.app.Activity;
import android.content.Context;

import billing.BillingStore;

import cz.alrenex.panorama360cities.App;
import cz.alrenex.panorama360cities.AppPreferences;
import cz.alrenex.panorama360cities.configuration.Environment;
import cz.alrenex.panorama360cities.event.AdRemoverPurchasedEvent;

/**
 * Asks the store about the ad remover. Every answer is saved (AppPreferences) and posted as an
 * AdRemoverPurchasedEvent, which shows or hides the drawer's remove-ads item.
 */
public class InAppPurchaseUtils {

    public static final String SKU_AD_REMOVER = "ad_remover";

    private static final BillingStore.OwnershipListener SAVE_AND_POST = new BillingStore.OwnershipListener() {
        @Override
        public void onResult(String productId, boolean owned) {
            AppPreferences.saveIsAdRemoverPurchased(owned);
            App.getInstance().getEventBus().post(new AdRemoverPurchasedEvent(owned));
        }
    };

    /**
     * Asks the store whether the ad remover is owned.
     */
    public static void checkAdRemoverPurchased(Context context) {
        new BillingStore(context.getApplicationContext(), Environment.BASE_64)
                .queryOwned(SKU_AD_REMOVER, SAVE_AND_POST);
    }

    /**
     * Asks the store to buy the ad remover.
     */
    public static void purchaseAdRemover(Activity activity) {
        new BillingStore(activity.getApplicationContext(), Environment.BASE_64)
                .purchase(activity, SKU_AD_REMOVER, SAVE_AND_POST);
    }
}
