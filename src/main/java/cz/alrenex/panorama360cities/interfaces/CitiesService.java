/*
 * Declares the app's REST calls for panoramas, users and favorites as a Retrofit interface, and
 * Retrofit turns each annotation into an HTTP request. Every method is asynchronous: it returns
 * void and passes the parsed response to its Callback. List calls page their results with offset
 * and limit.
 */
package cz.alrenex.panorama360cities.interfaces;

import cz.alrenex.panorama360cities.model.api.FavoriteResponse;
import cz.alrenex.panorama360cities.model.api.LocationsResponse;
import cz.alrenex.panorama360cities.model.api.LoginResponse;
import cz.alrenex.panorama360cities.model.api.PanoramasResponse;
import cz.alrenex.panorama360cities.model.api.RegisterResponse;
import cz.alrenex.panorama360cities.model.api.UserInfoResponse;

import retrofit.Callback;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface CitiesService {
    /**
     * The id argument replaces {id} in the path, while offset and limit go into the query string.
     */
    @GET("/mapi/users/{id}/panoramas")
    void userPanoramas(@Path("id") String id, @Query("offset") int offset, @Query("limit") int limit, Callback<PanoramasResponse> response);

    @GET("/mapi/users/{id}")
    void userInfo(@Path("id") String id, Callback<UserInfoResponse> response);

    @GET("/mapi/panoramas/filter")
    void filterPanoramas(@Query("filter_id") int filter, @Query("offset") int offset, @Query("limit") int limit, Callback<PanoramasResponse> response);

    @GET("/mapi/panoramas/location")
    void aroundLocationPanoramas(@Query("lat") float latitude,  @Query("lng") float longitude, @Query("offset") int offset, @Query("limit") int limit, Callback<PanoramasResponse> response);

    @GET("/mapi/panoramas/search")
    void searchPanoramas(@Query("by") String by, @Query("query") String query, @Query("offset") int offset, @Query("limit") int limit, Callback<PanoramasResponse> response);

    @GET("/mapi/panoramas/favorites")
    void favoritePanoramas(@Query("offset") int offset, @Query("limit") int limit, Callback<PanoramasResponse> response);

    @POST("/mapi/panoramas/{id}/favorite")
    void favorite(@Path("id") int id, Callback<FavoriteResponse> response);

    @DELETE("/mapi/panoramas/{id}/favorite")
    void unfavorite(@Path("id") int id, Callback<FavoriteResponse> response);

    /**
     * FormUrlEncoded sends email, name and password as a form body rather than in the URL, and
     * Field parameters need it.
     */
    @FormUrlEncoded
    @POST("/mapi/users/register")
    void register(@Field("email") String email,@Field("name") String name, @Field("password") String password, Callback<RegisterResponse> response);

    /**
     * This POST carries no fields of its own from this method.
     */
    @POST("/mapi/users/login")
    void login(Callback<LoginResponse> response);

    @GET("/mapi/panoramas/tag")
    void withTagPanoramas(@Query("tag") String tag, @Query("offset") int offset, @Query("limit") int limit, Callback<PanoramasResponse> response);

    /**
     * The visible map area is given by its north-west and south-east corners as well as a centre
     * and a zoom level. The answer is a LocationsResponse, not a list of panoramas.
     */
    @GET("/mapi/explore")
    void insideMapSectorPanoramas(@Query("zoomLevel") int zoomLevel, @Query("lat") float latitude, @Query("lng") float longitude, @Query("nwLat") float nwLatitude, @Query("nwLng") float nwLongitude, @Query("seLat") float seLatitude, @Query("seLng") float seLongitude, Callback<LocationsResponse> response);
}
