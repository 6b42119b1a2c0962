package cz.alrenex.panorama360cities;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import cz.alrenex.panorama360cities.interfaces.CitiesService;
import retrofit.Callback;
import retrofit.RestAdapter;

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

    /**
     * Points the app at a service that hands the arguments of each call to the named method to the
     * given handler instead of sending it; other calls go to the server.
     */
    public static void interceptCalls(String name, Consumer<Object[]> handler) throws Exception {
        CitiesService real = App.getServiceAPI();
        Field service = App.class.getDeclaredField("citiesService");
        service.setAccessible(true);
        service.set(null, Proxy.newProxyInstance(CitiesService.class.getClassLoader(),
                new Class<?>[]{CitiesService.class}, (proxy, method, args) -> {
                    if (!method.getName().equals(name)) {
                        return method.invoke(real, args);
                    }
                    handler.accept(args);
                    return null;
                }));
    }

    /** Keeps the callback of each call to the named method, so a test answers it when it chooses. */
    public static List<Callback> holdCalls(String name) throws Exception {
        List<Callback> held = new ArrayList<>();
        interceptCalls(name, args -> held.add((Callback) args[args.length - 1]));
        return held;
    }

    /** The adapter behind the app's service, whose log a test may turn on to see the requests. */
    public static RestAdapter serviceAdapter() throws Exception {
        Object handler = Proxy.getInvocationHandler(App.getServiceAPI());
        Field adapter = handler.getClass().getDeclaredField("this$0");
        adapter.setAccessible(true);
        return (RestAdapter) adapter.get(handler);
    }

    /** Runs the main looper while moving its clock on by the given time. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
