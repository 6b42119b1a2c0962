/*
 * Checks the Disqus remote-auth string built from the stored login. It must be three
 * space-separated parts: a Base64 JSON user, a hex HMAC-SHA1 signature and a Unix timestamp in
 * seconds. The test recomputes the signature with the secret from Environment and compares the
 * two.
 */
package cz.alrenex.panorama360cities.utils;

import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import cz.alrenex.panorama360cities.AppPreferences;
import cz.alrenex.panorama360cities.configuration.Environment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DisqusUtilsTest {

    @Test
    public void remoteAuthCarriesTheStoredUserSignedWithTheSecret() throws Exception {
        LoginUtils.storeCredentials("jana@example.com", "jana123");
        LoginUtils.storeHandle("jana-kralova");
        LoginUtils.storeName("Jana Kralova");
        LoginUtils.setLoggedIn(true);

        // The order of the parts is message, then signature, then timestamp.
        String[] parts = DisqusUtils.getRemoteAuthS3(AppPreferences.getSP()).split(" ");
        assertEquals(3, parts.length);
        JSONObject user = new JSONObject(new String(Base64.decode(parts[0], Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals("jana-kralova", user.getString("id"));
        assertEquals("Jana Kralova", user.getString("username"));
        assertEquals("jana@example.com", user.getString("email"));
        // The timestamp must be within 5 seconds of now, which also proves it is in seconds rather
        // than milliseconds.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(parts[2])) < 5);

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(Environment.DISQUS_API_KEY_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        // The signed text is the Base64 message and the timestamp joined by one space. Each byte
        // becomes two lowercase hex digits, so the 20-byte SHA-1 MAC gives 40 characters.
        for (byte b : mac.doFinal((parts[0] + " " + parts[2]).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), parts[1]);
    }
}
