/*
 * Holds constants shared across the app: base addresses for the 360Cities site, the Places web
 * service and the Disqus API, the project folder name, and license and service keys.
 */
package cz.alrenex.panorama360cities.configuration;

public class Environment {
    public final static String API_URL = "https://www.360cities.net";
    public static final String API_PLACES_URL = "https://maps.googleapis.com/maps/api/place";
    public static final String API_DISQUS_URL = " https://disqus.com/api/3.0";


    public static final String PROJECT_DIRECTORY_NAME = "/360Cities";

    public static final String BASE_64 = "YOUR_LICENSE_PUBLIC_KEY";

    public static final String DISQUS_API_KEY_PUBLIC = "YOUR_DISQUS_API_KEY_PUBLIC";
    public static final String DISQUS_API_KEY_SECRET = "YOUR_DISQUS_API_KEY_SECRET";

    public static final String FLURRY_KEY = "YOUR_FLURRY_KEY";
}
