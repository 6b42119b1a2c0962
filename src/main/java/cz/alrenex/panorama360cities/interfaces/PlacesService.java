/*
 * Declares place lookups: autocomplete blocks and returns its response directly, so the caller
 * waits, while placeDetail answers through a callback.
 */
package cz.alrenex.panorama360cities.interfaces;

import cz.alrenex.panorama360cities.model.places.AutocompleteResponse;
import cz.alrenex.panorama360cities.model.places.PlaceDetailResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface PlacesService {

    @GET("/autocomplete/json")
    AutocompleteResponse autocomplete(@Query("input") String input);

    @GET("/details/json")
    void placeDetail(@Query("placeid") String placeId, Callback<PlaceDetailResponse> response);
}
