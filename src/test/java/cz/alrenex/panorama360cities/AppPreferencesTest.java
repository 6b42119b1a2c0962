package cz.alrenex.panorama360cities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cz.alrenex.panorama360cities.utils.LoginUtils;

import cz.alrenex.panorama360cities.fragment.LoginFragmentTest;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Before
    @After
    public void reset() {
        LoginFragmentTest.reset();
    }

    @Test
    public void favouriteKeysPerUser() {
        LoginUtils.storeHandle("jana-kralova");
        AppPreferences.saveFavoriteKey(106);
        AppPreferences.saveFavoriteKey(106);
        AppPreferences.saveFavoriteKey(110);
        assertTrue(AppPreferences.isFavorite(106));
        // added twice, removed once: gone
        AppPreferences.removeFavoriteKey(106);
        assertFalse(AppPreferences.isFavorite(106));
        assertTrue(AppPreferences.isFavorite(110));

        // another user has a set of their own; clearing it leaves the first user's
        LoginUtils.storeHandle("kenji-sato");
        assertFalse(AppPreferences.isFavorite(110));
        AppPreferences.saveFavoriteKey(101);
        AppPreferences.clearFavorites();
        assertFalse(AppPreferences.isFavorite(101));
        LoginUtils.storeHandle("jana-kralova");
        assertTrue(AppPreferences.isFavorite(110));
    }
}
