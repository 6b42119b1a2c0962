/*
 * Exposes the app's custom map permission name as a string constant.
 */
package cz.alrenex.panorama360cities;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="net.app360cities.permission.MAPS_RECEIVE";
  }
}
