/*
 * Robolectric test of sign-up reached from sign in. It covers empty-field errors, a rejected
 * e-mail address, a successful registration that returns to sign in without the password in
 * Retrofit's logs, and an answer that arrives after the screen was left. It builds on
 * LoginFragmentTest's start, openLogin and reset.
 */
package cz.alrenex.panorama360cities.fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;

import cz.alrenex.panorama360cities.TestSupport;
import cz.alrenex.panorama360cities.activity.MainActivity;
import cz.alrenex.panorama360cities.model.api.RegisterResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * The login tests' reset runs both before and after each test, so each test starts and ends
     * with that state cleared.
     */
    @Before
    @After
    public void reset() {
        LoginFragmentTest.reset();
    }

    @Test
    public void signUpFromSignIn() throws Exception {
        MainActivity activity = LoginFragmentTest.start();
        LoginFragment login = LoginFragmentTest.openLogin(activity);
        login.btnSignup.performClick();
        TestSupport.idle(100);
        RegisterFragment register = (RegisterFragment) activity.getTopFragment();

        // empty fields: each its error, nothing sent
        register.btnSignup.performClick();
        assertEquals("Please enter your email", register.editMail.getError().toString());
        assertEquals("Please enter a user name", register.editName.getError().toString());
        assertEquals("Please enter your password", register.editPass.getError().toString());
        // With all three fields empty, each field shows its own error and no toast appears, as no
        // answer is expected.
        assertNull(ShadowToast.getLatestToast());

        // an address the server knows: its message, the form stays
        register.editMail.setText("jana@example.com");
        register.editName.setText("Newcomer");
        register.editPass.setText("secret1");
        register.btnSignup.performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("An account with this e-mail address already exists", ShadowToast.getTextOfLatestToast());
        // A rejected address shows the server's message as a toast and keeps the same form on top.
        assertTrue(activity.getTopFragment() == register);

        // new details: registered, back to sign in; the password is not in the address
        TestSupport.serviceAdapter().setLogLevel(RestAdapter.LogLevel.BASIC);
        register.editMail.setText("newcomer@example.com");
        register.btnSignup.performClick();
        TestSupport.waitFor(() -> activity.getTopFragment() == login);
        assertEquals("Registered successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("Retrofit").get(0).msg.contains("/mapi/users/register"));
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("Retrofit")) {
            assertFalse(line.msg, line.msg.contains("secret1"));
        }

        // the screen was left before the answer: back on sign in all the same
        List<Callback> held = TestSupport.holdCalls("register");
        login.btnSignup.performClick();
        TestSupport.idle(100);
        register = (RegisterFragment) activity.getTopFragment();
        register.editMail.setText("later@example.com");
        register.editName.setText("Later");
        register.editPass.setText("secret2");
        register.btnSignup.performClick();
        activity.onBackPressed();
        TestSupport.idle(100);
        // An empty RegisterResponse and a null Response, delivered once the screen is gone, must
        // leave sign in on top.
        held.get(0).success(new RegisterResponse(), null);
        assertTrue(activity.getTopFragment() == login);
    }
}
