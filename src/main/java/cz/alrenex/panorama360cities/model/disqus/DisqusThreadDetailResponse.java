/*
 * Holds one Thread with its counters, titles, link and text, plus an int code; author here is a
 * plain string, unlike the Author object on Comment.
 */
package cz.alrenex.panorama360cities.model.disqus;

import com.google.gson.annotations.SerializedName;

public class DisqusThreadDetailResponse {

    public Thread response;
    public int code;

    public class Thread {

        public String author;
        public String feed;
        /**
         * A boxed Long, so getId can return null when the id is absent.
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
        public String createdAt;
        @SerializedName("raw_message")
        public String rawMessage;

        public Long getId() {
            return id;
        }
    }
}
