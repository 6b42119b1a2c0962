/*
 * Holds profile strings and an int id; Gson maps the JSON key author_id onto authorId.
 */
package cz.alrenex.panorama360cities.model.api;

import com.google.gson.annotations.SerializedName;

public class UserInfoResponse {

    public String handle;
    public String username;
    public String email;

    @SerializedName("author_id")
    public int authorId;

    public String avatar;
}
