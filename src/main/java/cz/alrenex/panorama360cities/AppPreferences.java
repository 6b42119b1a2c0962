/*
 * Static getters and setters over one private SharedPreferences file: stored flags, two
 * timestamps, and a set of favorite panorama keys. Favorites are kept as a string set under a key
 * that ends with the logged-in handle, so each handle has its own list. Every write uses commit,
 * which blocks until the value is saved. Every method reaches the store through App.getInstance,
 * so none may run before App.onCreate.
 */
package cz.alrenex.panorama360cities;

import android.content.Context;
import android.content.SharedPreferences;

import cz.alrenex.panorama360cities.utils.LoginUtils;

import java.util.HashSet;
import java.util.Set;

public class AppPreferences {

    /**
     * The preferences file is named after this class, so renaming the class would start a new,
     * empty file.
     */
    private static final String APP_SHARED_PREFERENCES = AppPreferences.class.getSimpleName();

    public static final String PREF_REMOVE_ADD_PURCHASED = "remove_ad_purchased";
    public static final String FAVORITE_KEYS = "favoriteKeys";
    public static final String GYRO_ON = "gyroOn";
    public static final String PREF_FIRST_RUN = "first_run";
    public static final String LAST_FAVORITE_UPDATE = "lastFavoriteUpdate";
    public static final String LAST_APPLICATION_PAUSED = "lastApplicationPaused";

    public static final boolean DEFAULT_GYRO_ON = true;
    public static final boolean DEFAULT_AD_REMOVER_PURCHASED = true;

    /**
     * Looks up the preferences file afresh on each call.
     */
    public static SharedPreferences getSP() {
        return App.getInstance().getSharedPreferences(APP_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean isAdRemoverPurchased() {
        return getSP().getBoolean(PREF_REMOVE_ADD_PURCHASED, DEFAULT_AD_REMOVER_PURCHASED);
    }

    public static void saveIsAdRemoverPurchased(boolean value) {
        getSP().edit().putBoolean(PREF_REMOVE_ADD_PURCHASED,
                value)
                .commit();
    }

    public static boolean isGyroOn() {
        return getSP().getBoolean(GYRO_ON, DEFAULT_GYRO_ON);
    }

    public static void saveGyroOn(boolean value) {
        getSP().edit().putBoolean(GYRO_ON, value).commit();
    }

    public static boolean isFirstRun() {
        return getSP().getBoolean(PREF_FIRST_RUN, true);
    }

    public static void saveIsFirstRun(boolean value) {
        getSP().edit().putBoolean(PREF_FIRST_RUN, value).commit();
    }

    /**
     * Keys are stored as decimal strings, so 42 becomes "42"; a key already present is not added
     * again, but the set is still written back.
     */
    public static void saveFavoriteKey(int panoramaKey) {
        Set<String> keys = getSP().getStringSet(getUniqueFavoriteKey(), null);
        // Copy the set, the one returned by SharedPreferences must not be modified
        if (keys == null) {
            keys = new HashSet<>();
        } else {
            keys = new HashSet<>(keys);
        }
        if (!isFavorite(panoramaKey)) {
            keys.add(panoramaKey + "");
        }
        getSP().edit().putStringSet(getUniqueFavoriteKey(), keys).commit();
    }

    public static void removeFavoriteKey(int panoramaKey) {
        Set<String> keys;
        // Does nothing when the key is absent; when it is present the stored set exists, so
        // copying it cannot meet null.
        if (isFavorite(panoramaKey)) {
            keys = new HashSet<>(getSP().getStringSet(getUniqueFavoriteKey(), null));
            keys.remove(panoramaKey + "");
            getSP().edit().putStringSet(getUniqueFavoriteKey(), keys).commit();
        }
    }

    /**
     * Clears only the current handle's favorites; sets stored under other handles stay.
     */
    public static void clearFavorites() {
        Set<String> keys = getSP().getStringSet(getUniqueFavoriteKey(), null);
        if (keys  != null) {
            getSP().edit().remove(getUniqueFavoriteKey()).commit();
        }
    }

    public static boolean isFavorite(int panoramaKey) {
        Set<String> keys = getSP().getStringSet(getUniqueFavoriteKey(), null);
        return keys != null && keys.contains(panoramaKey + "");
    }

    /**
     * For handle "abc" the key is "favoriteKeysabc"; after the handle changes, every favorites
     * method uses a different set.
     */
    private static String getUniqueFavoriteKey() {
        return FAVORITE_KEYS + LoginUtils.getHandle();
    }

    public static void saveLastFavoriteUpdate(long nowInMs) {
        getSP().edit().putLong(LAST_FAVORITE_UPDATE, nowInMs).commit();
    }

    public static long getLastFavoriteUpdate() {
        // Returns 0 when no update time has been saved.
        return getSP().getLong(LAST_FAVORITE_UPDATE, 0);
    }

    public static void saveLastApplicationPaused(long nowInMs) {
        getSP().edit().putLong(LAST_APPLICATION_PAUSED, nowInMs).commit();
    }

    public static long getLastApplicationPaused() {
        // Returns 0 when no pause time has been saved.
        return getSP().getLong(LAST_APPLICATION_PAUSED, 0);
    }
}
