/*
 * The response field holds a single Comment, not the list used in DisqusListPostsResponse.
 */
package cz.alrenex.panorama360cities.model.disqus;

public class DisqusCreatePostsResponse {

    public DisqusPointer cursor;
    public DisqusListPostsResponse.Comment response;
    public int code;
}
