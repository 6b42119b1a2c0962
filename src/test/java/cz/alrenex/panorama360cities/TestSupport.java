package cz.alrenex.panorama360cities;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

import stubserver.StubServer;

/**
 * Starts the server stand-in once per test JVM on loopback and points the app's three endpoints at
 * it, before Robolectric creates App. Also runs the main looper until a condition holds, so the
 * app's background HTTP calls can deliver their callbacks.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startServer() {
        if (System.getProperty("panorama.api.url") != null) {
            return;
        }
        StubServer server = StubServer.start(0);
        System.setProperty("panorama.api.url", server.baseUrl());
        System.setProperty("panorama.disqus.url", server.disqusUrl());
        System.setProperty("panorama.places.url", server.placesUrl());
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper while moving its clock on by the given time. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
