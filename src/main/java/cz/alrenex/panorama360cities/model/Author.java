package cz.alrenex.panorama360cities.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The author of a panorama as the API sends it. Parcelable so it can travel inside PanoramaObject
 * and as a fragment argument.
 */
public class Author implements Parcelable {

    public String username;

    public String handle;

    public String avatar;

    public Author() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in Author(Parcel).
        dest.writeString(this.username);
        dest.writeString(this.handle);
        dest.writeString(this.avatar);
    }

    private Author(Parcel in) {
        this.username = in.readString();
        this.handle = in.readString();
        this.avatar = in.readString();
    }

    public static final Parcelable.Creator<Author> CREATOR = new Parcelable.Creator<Author>() {
        public Author createFromParcel(Parcel source) {
            return new Author(source);
        }

        public Author[] newArray(int size) {
            return new Author[size];
        }
    };
}
