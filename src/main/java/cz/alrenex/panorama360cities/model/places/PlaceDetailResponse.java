/*
 * Nests result, geometry and location, so coordinates are read as result.geometry.location.lat and
 * lng, both floats.
 */
package cz.alrenex.panorama360cities.model.places;

public class PlaceDetailResponse {

    public Result result;

    public class Result {

        public Geometry geometry;
    }

    public class Geometry {

        public PlaceLocation location;
    }

    public class PlaceLocation {

        public float lat;
        public float lng;
    }
}
