package cz.alrenex.panorama360cities.model.disqus;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds a page of Comment objects with a DisqusPointer cursor and an int code; SerializedName maps
 * the snake_case keys onto the camelCase fields.
 */
public class DisqusListPostsResponse {

    public DisqusPointer cursor;
    public List<Comment> response;
    public int code;

    /**
     * An inner, non-static class, so each instance belongs to an outer response; the create-post
     * and vote responses reuse it.
     */
    public class Comment {

        @SerializedName("raw_message")
        public String rawMessage;
        public Author author;
        public String createdAt;
        public String feed;
        /**
         * A boxed Long, so getId returns null when no id was set.
         */
        public Long id;
        public int likes;
        public int dislikes;
        public int points;
        public int posts;
        public String title;
        @SerializedName("clean_title")
        public String cleanTitle;
        public String link;

        public Long getId() {
            return id;
        }
    }
}
