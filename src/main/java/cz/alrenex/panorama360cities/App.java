/*
 * Sets up the whole app when its process starts: the default font, a reachable singleton, and
 * three Retrofit REST clients for the main panorama API, Disqus and Google Places, all sharing one
 * Gson that can convert Date values. The clients are kept in static fields that the static getters
 * return, so they are null until onCreate has run. A connectivity broadcast receiver turns each
 * network change into a ConnectivityChangeEvent on the app's own EventBus. Request headers are
 * added by interceptors at send time, so locale and login state are read afresh on every call.
 */
package cz.alrenex.panorama360cities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.DateTypeAdapter;
import com.squareup.okhttp.OkHttpClient;

import cz.alrenex.panorama360cities.configuration.Environment;
import cz.alrenex.panorama360cities.event.ConnectivityChangeEvent;
import cz.alrenex.panorama360cities.interfaces.CitiesService;
import cz.alrenex.panorama360cities.interfaces.DisqusService;
import cz.alrenex.panorama360cities.interfaces.PlacesService;
import cz.alrenex.panorama360cities.utils.LoginUtils;
import cz.alrenex.panorama360cities.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedString;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class App extends MultiDexApplication {

    /**
     * Same value as BuildConfig.APPLICATION_ID.
     */
    public static final String PACKAGE_NAME = "net.app360cities";

    public static final String TAG = "360CitiesApp";

    private static CitiesService citiesService;
    private static DisqusService disqusService;
    private static PlacesService placesService;

    /**
     * Assigned in onCreate; AppPreferences.getSP and other static callers rely on it being set.
     */
    private static App sInstance;
    /**
     * A private EventBus instance rather than the library default, so posters and subscribers must
     * both go through getEventBus.
     */
    private EventBus mEventBus;

    @Override
    public void onCreate() {
        super.onCreate();

        // Text views get the regular font named in resources unless a layout sets the fontPath
        // attribute on a view.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getResources().getString(R.string.font_regular))
                .setFontAttrId(R.attr.fontPath)
                .build());

        // Set before the clients are built so code reached from here can already use
        // App.getInstance.
        sInstance = this;
        mEventBus = new EventBus();

        // 1. Creating gson to support Date object
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                .create();

        // 2. Creating OkHttpClient and RestAdapter for cities service
        OkHttpClient okHttpClient = new OkHttpClient();
        // 30000 ms gives a 30 second read timeout for main API calls.
        okHttpClient.setReadTimeout(30000L, TimeUnit.MILLISECONDS);

        // The panorama.api.url system property overrides the built-in endpoint.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("panorama.api.url", "https://www.panorama-api.example"))
                .setLogLevel(isRelease() ? RestAdapter.LogLevel.NONE : RestAdapter.LogLevel.FULL)
                .setClient(new BodiedPostClient(okHttpClient))
                .setConverter(new GsonConverter(gson))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Runs for every request, so a language change or a login or logout
                        // applies to the next call without rebuilding the adapter.
                        request.addHeader("Accept-Language", Locale.getDefault().getLanguage());
                        request.addHeader("User-Agent", getUserAgent());
                        // The Authorization header is sent only while stored credentials are
                        // non-empty; logged-out requests go without it.
                        if (!LoginUtils.getCredentialsBase64().isEmpty()) {
                            request.addHeader("Authorization", LoginUtils.getCredentialsBase64());
                        }
                    }
                })
                .build();

        // 3. Creating OkHttpClient and RestAdapter for disqus service
        OkHttpClient disqusOkHttpClient = new OkHttpClient();
        // A separate client with the same 30 second read timeout, so Disqus calls do not share the
        // main API's connection settings.
        disqusOkHttpClient.setReadTimeout(30000L, TimeUnit.MILLISECONDS);

        RestAdapter restDisqusAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("panorama.disqus.url", Environment.API_DISQUS_URL))
                .setLogLevel(isRelease() ? RestAdapter.LogLevel.NONE : RestAdapter.LogLevel.FULL)
                .setClient(new BodiedPostClient(disqusOkHttpClient))
                .setConverter(new GsonConverter(gson))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Disqus requests carry only the language header, with no User-Agent and
                        // no credentials.
                        request.addHeader("Accept-Language", Locale.getDefault().getLanguage());
                    }
                })
                .build();

        // 4. Creating RestAdapter for Google Places
        RestAdapter restPlacesAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("panorama.places.url", Environment.API_PLACES_URL))
                .setLogLevel(isRelease() ? RestAdapter.LogLevel.NONE : RestAdapter.LogLevel.FULL)
                .setConverter(new GsonConverter(gson))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // The Places API key comes from string resources and is appended as the
                        // key query parameter on every request.
                        request.addQueryParam("key", getString(R.string.google_places_api_key));
                        request.addHeader("Accept-Language", Locale.getDefault().getLanguage());
                    }
                })
                .build();

        // Each create call builds a proxy whose interface methods turn into HTTP calls through the
        // adapter above.
        citiesService = restAdapter.create(CitiesService.class);
        disqusService = restDisqusAdapter.create(DisqusService.class);
        placesService = restPlacesAdapter.create(PlacesService.class);

        // Android reports network changes by broadcast; lists and web pages hear them as
        // ConnectivityChangeEvent.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The active network is read from ConnectivityManager rather than from the
                // intent's extras.
                NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // With no active network this posts connected false and a null type name.
                mEventBus.post(new ConnectivityChangeEvent(info != null && info.isConnected(),
                        info == null ? null : info.getTypeName()));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * OkHttp 2.7 refuses a POST without a body, and Retrofit sends none for a POST whose
     * parameters are all in the query (login, favorite, Disqus vote and create); such a
     * POST gets an empty body.
     */
    static class BodiedPostClient extends OkClient {

        BodiedPostClient(OkHttpClient client) {
            super(client);
        }

        @Override
        public retrofit.client.Response execute(retrofit.client.Request request) throws IOException {
            // Only POSTs with no body are changed; a POST that already has a body and every other
            // method pass through untouched.
            if (request.getBody() == null && "POST".equals(request.getMethod())) {
                // Method, URL and headers are kept and only the body is replaced by an empty
                // TypedString.
                request = new retrofit.client.Request(request.getMethod(), request.getUrl(),
                        request.getHeaders(), new TypedString(""));
            }
            return super.execute(request);
        }
    }

    /**
     * Fills the user_agent_template resource with four arguments in order: a fixed app identifier,
     * the version name, "Android " plus the OS release (for example "Android 9"), and the device
     * name.
     */
    public String getUserAgent() {
        return getResources().getString(
                R.string.user_agent_template,
                "net.360cities.360cities",
                BuildConfig.VERSION_NAME,
                "Android " + Build.VERSION.RELEASE,
                Utils.getDeviceName());
    }

    /**
     * Returns null before onCreate has run.
     */
    public static App getInstance() {
        return sInstance;
    }

    public static CitiesService getServiceAPI() {
        return App.citiesService;
    }

    public static DisqusService getDisqusAPI() {
        return App.disqusService;
    }

    public static PlacesService getPlacesAPI() { return App.placesService; }

    /**
     * Returns the inverse of BuildConfig.DEBUG and writes a debug log line on every call,
     * including the three calls made in onCreate.
     */
    public static boolean isRelease() {
        if (BuildConfig.DEBUG) {
            Log.d(TAG, "Is Release build false");
            return false;
        } else {
            Log.d(TAG, "Is Release build true");
            return true;
        }
    }

    public EventBus getEventBus() {
        return mEventBus;
    }
}
