package cz.alrenex.panorama360cities.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;

import cz.alrenex.panorama360cities.AppPreferences;
import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.TestSupport;
import cz.alrenex.panorama360cities.activity.MainActivity;
import cz.alrenex.panorama360cities.model.api.LoginResponse;
import cz.alrenex.panorama360cities.utils.LoginUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cz.alrenex.panorama360cities.TestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static final List<ActivityController<MainActivity>> started = new ArrayList<>();

    public static ActivityController<MainActivity> setup() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        return controller;
    }

    public static MainActivity start() {
        return setup().get();
    }

    /**
     * Ends the activities a test started and clears the preferences, then lays out one screen
     * while signed out: frames that earlier tests' screens left waiting run with it. All of these
     * outlive a test in this JVM, and an old home screen laid out after a sign-in would find a tab
     * it was never told of.
     */
    public static void reset() {
        for (ActivityController<MainActivity> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
        AppPreferences.getSP().edit().clear().commit();
        ActivityController<MainActivity> flush = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1000);
        flush.pause().stop().destroy();
    }

    /** Taps the drawer item with the given id and waits out the drawer's delay. */
    public static void tapDrawer(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle(400);
    }

    static LoginFragment openLogin(MainActivity activity) {
        tapDrawer(activity, R.id.item_login);
        return (LoginFragment) activity.getTopFragment();
    }

    public static void signIn(MainActivity activity, String email, String password) throws Exception {
        LoginFragment login = openLogin(activity);
        login.editMail.setText(email);
        login.editPass.setText(password);
        login.btnSignin.performClick();
        TestSupport.waitFor(() -> LoginUtils.isLoggedIn()
                && activity.getTopFragment() instanceof PanoramaHomeFragment);
    }

    /** The tabs the strip above the home pager shows. */
    static int tabCount(MainActivity activity) {
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0)).getChildCount();
    }

    @Before
    @After
    public void resetBetweenTests() {
        reset();
    }

    @Test
    public void signInFromDrawer() throws Exception {
        MainActivity activity = start();
        LoginFragment login = openLogin(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.container_toolbar).getVisibility());

        // empty fields: both errors, nothing sent or stored
        login.btnSignin.performClick();
        assertEquals("Please enter your email", login.editMail.getError().toString());
        assertEquals("Please enter your password", login.editPass.getError().toString());
        assertEquals(View.VISIBLE, login.content.getVisibility());
        assertEquals("", LoginUtils.getMail());

        // forgot password opens its address
        login.forgotPasswordText.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(activity.getString(R.string.forgot_password_ref), web.getDataString());

        // wrong password: the server's message, credentials cleared (and nothing else)
        AppPreferences.saveGyroOn(false);
        login.editMail.setText("jana@example.com");
        login.editPass.setText("wrong1");
        login.btnSignin.performClick();
        TestSupport.waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", LoginUtils.getMail());
        assertFalse(LoginUtils.isLoggedIn());
        assertFalse(AppPreferences.isGyroOn());
        assertTrue(activity.getTopFragment() == login);

        // right ones: back home, drawer shows the user, Favorites tab appears
        login.editPass.setText("jana123");
        login.btnSignin.performClick();
        TestSupport.waitFor(() -> LoginUtils.isLoggedIn());
        assertEquals("Logged in successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getTopFragment() instanceof PanoramaHomeFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_toolbar).getVisibility());
        TextView name = (TextView) activity.findViewById(R.id.name_profile_drawer);
        TestSupport.waitFor(() -> "Jana Kralova".equals(name.getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_profile_drawer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.image_logo_drawer_not_logged_in).getVisibility());
        assertEquals("Sign out", ((TextView) activity.findViewById(R.id.item_login)
                .findViewById(R.id.item_drawer_text)).getText().toString());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Favorites", pager.getAdapter().getPageTitle(4).toString());
        assertEquals(5, tabCount(activity));
        // a release build writes no request, with its credentials, to the log
        assertTrue(ShadowLog.getLogsForTag("Retrofit").isEmpty());
    }

    @Test
    public void signInWithoutAnAnswerOrAfterLeaving() throws Exception {
        MainActivity activity = start();
        List<Callback> held = TestSupport.holdCalls("login");
        LoginFragment login = openLogin(activity);
        login.editMail.setText("jana@example.com");
        login.editPass.setText("jana123");

        // the server never answered: the form is back, nothing is kept
        login.btnSignin.performClick();
        held.get(0).failure(RetrofitError.networkError("http://127.0.0.1/mapi/users/login", new IOException("offline")));
        assertEquals(View.VISIBLE, login.content.getVisibility());
        assertEquals("", LoginUtils.getMail());

        // the screen was left before the answer: signed in all the same
        login.btnSignin.performClick();
        activity.onBackPressed();
        idle(100);
        assertTrue(activity.getTopFragment() instanceof PanoramaHomeFragment);
        LoginResponse answer = new LoginResponse();
        answer.handle = "jana-kralova";
        answer.username = "Jana Kralova";
        held.get(1).success(answer, null);
        assertTrue(LoginUtils.isLoggedIn());
    }
}
