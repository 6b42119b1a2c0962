/*
 * Checks that LoginUtils.getCredentialsBase64 equals java.util.Base64 of "mail:password" in UTF-8.
 * That basic encoder never inserts line breaks, so the long inputs make any encoder that wraps
 * lines fail the comparison. Stored login state is reset before and after the test.
 */
package cz.alrenex.panorama360cities.utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import cz.alrenex.panorama360cities.fragment.LoginFragmentTest;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginUtilsTest {

    @Before
    @After
    public void reset() {
        LoginFragmentTest.reset();
    }

    @Test
    public void credentialsHeaderIsBase64OfMailColonPasswordOnOneLine() {
        // long enough that a wrapping encoder would break the line
        String mail = "somebody.with.a.long.address@example.com";
        String pass = "a-rather-long-password-1234567890";
        LoginUtils.storeCredentials(mail, pass);
        // Only the exact single-line string passes; an encoding with an inserted or trailing
        // newline does not match.
        assertEquals(Base64.getEncoder().encodeToString((mail + ":" + pass).getBytes(StandardCharsets.UTF_8)),
                LoginUtils.getCredentialsBase64());
    }
}
