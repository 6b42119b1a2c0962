/*
 * Holds the voted Comment, like and dislike counts as strings, and the vote and its deltas as
 * ints.
 */
package cz.alrenex.panorama360cities.model.disqus;

public class DisqusVoteResponse {

    public Response response;
    public int code;

    public class Response {

        public DisqusListPostsResponse.Comment post;
        public String likes;
        public String dislikes;
        public int likesDelta;
        public int dislikesDelta;
        public int vote;
        public int delta;
    }
}
