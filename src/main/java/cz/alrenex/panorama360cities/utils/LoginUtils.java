/*
 * Keeps the sign-in state, credentials and profile values in the SharedPreferences that
 * AppPreferences exposes, with one key for each value. Every store method writes with commit,
 * which completes before the call returns; the getters fall back to empty strings or to null.
 * getCredentialsBase64 joins the stored email and password as email:password and Base64-encodes
 * the result.
 */
package cz.alrenex.panorama360cities.utils;

import android.content.SharedPreferences;
import android.util.Base64;

import cz.alrenex.panorama360cities.AppPreferences;

public class LoginUtils {

    protected static final String TAG = LoginUtils.class.getName();

    private static final String EMAIL_KEY = "email";
    private static final String PASS_KEY = "pass";
    private static final String LOGGED_IN = "loggedIn";
    private static final String HANDLE_KEY = "handle";
    private static final String NAME_KEY = "name";
    private static final String AVATAR_URL_KEY = "avatarUrlKey";

    public static boolean isLoggedIn() {
        return getSP().getBoolean(LOGGED_IN, false);
    }

    public static void setLoggedIn(boolean isLoggedIn) {
        // commit blocks until the value is written and returns whether it succeeded; that result
        // is ignored here and in every other store method.
        getSP().edit().putBoolean(LOGGED_IN, isLoggedIn).commit();
    }

    public static void storeCredentials(String email, String pass) {
        getSP().edit()
                .putString(EMAIL_KEY, email)
                .putString(PASS_KEY, pass)
                .commit();
    }

    public static void storeHandle(String handle) {
        getSP().edit()
                .putString(HANDLE_KEY, handle)
                .commit();
    }

    public static void storeName(String name) {
        getSP().edit()
                .putString(NAME_KEY, name)
                .commit();
    }

    public static void storeAvatarUrl(String url) {
        getSP().edit()
                .putString(AVATAR_URL_KEY, url)
                .commit();
    }

    /**
     * Removes only the sign-in values: the file is AppPreferences' own, whose settings, purchase
     * answer and per-user favourites stay.
     */
    public static void clearCredentials() {
        getSP().edit()
                .remove(EMAIL_KEY).remove(PASS_KEY).remove(LOGGED_IN)
                .remove(HANDLE_KEY).remove(NAME_KEY).remove(AVATAR_URL_KEY)
                .commit();
    }

    public static String getCredentialsBase64() {
        return Base64.encodeToString((getMail() + ":" + getPass()).getBytes(), Base64.NO_WRAP);
    }

    /**
     * Every read and write goes through this one shared AppPreferences file, so the keys in this
     * class must not clash with AppPreferences' own keys.
     */
    public static SharedPreferences getSP() {
        return AppPreferences.getSP();
    }

    public static String getMail() {
        return getSP().getString(EMAIL_KEY, "");
    }

    public static String getPass() {
        return getSP().getString(PASS_KEY, "");
    }

    /**
     * Handle and name default to null, while mail, pass and avatar URL default to empty strings,
     * so callers must test the two kinds differently.
     */
    public static String getHandle() {
        return getSP().getString(HANDLE_KEY, null);
    }

    public static String getName() {
        return getSP().getString(NAME_KEY, null);
    }

    public static String getAvatarUrl() {
        return getSP().getString(AVATAR_URL_KEY, "");
    }
}
