/*
 * Declares Retrofit calls to Disqus for thread details, paged post lists, votes and new posts,
 * each answering through a Callback. Every path already holds an api_key query, and the annotated
 * parameters are appended after it.
 */
package cz.alrenex.panorama360cities.interfaces;

import cz.alrenex.panorama360cities.Constants;
import cz.alrenex.panorama360cities.model.disqus.DisqusCreatePostsResponse;
import cz.alrenex.panorama360cities.model.disqus.DisqusListPostsResponse;
import cz.alrenex.panorama360cities.model.disqus.DisqusThreadDetailResponse;
import cz.alrenex.panorama360cities.model.disqus.DisqusVoteResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface DisqusService {

    @GET("/threads/details.json?api_key=YOUR_DISQUS_API_KEY")
    void thread(@Query("thread:ident") String threadId, @Query("forum")Constants.Forum forum, Callback<DisqusThreadDetailResponse> response);

    /**
     * The cursor picks which page of posts to fetch and limit caps its size; enum arguments go
     * into the query in their string form.
     */
    @GET("/threads/listPosts.json?api_key=YOUR_DISQUS_API_KEY")
    void listPosts(@Query("thread:ident") String threadId, @Query("forum")Constants.Forum forum, @Query("limit") int limit, @Query("cursor") String cursor, Callback<DisqusListPostsResponse> response);

    @POST("/posts/vote.json?api_key=YOUR_DISQUS_API_KEY")
    void votePost(@Query("vote") Constants.Vote vote, @Query("post")Long postId, Callback<DisqusVoteResponse> response);

    @POST("/posts/create.json?api_key=YOUR_DISQUS_API_KEY")
    void createPost(@Query("remote_auth") String token, @Query("thread")Long threadId, @Query("message") String message, Callback<DisqusCreatePostsResponse> response);

}
