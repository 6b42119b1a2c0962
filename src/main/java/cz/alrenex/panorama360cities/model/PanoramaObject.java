/*
 * Holds one panorama's data and makes it Parcelable so it can travel in an Android Parcel.
 * writeToParcel and the private Parcel constructor handle every field in one fixed order. The
 * location, author and cube_faces objects are written as nested Parcelables, and
 * CubicPanoramaImagesLoader reads its face URLs from cube_faces.
 */
package cz.alrenex.panorama360cities.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PanoramaObject implements Parcelable{
    public String handle;

    public int panorama_id;

    public String image_type;

    public float vlookatmin;

    public float vlookatmax;

    public boolean isFavorite;

    public List<String> tags;

    public float horizontalFov;

    public String url;

    public String thumbnail_url;

    public String square_thumbnail_url;

    public String facebook_thumbnail_url;

    public LocationObject location;

    public Author author;

    public CubeFaces cube_faces;

    public String title;

    public String description;

    public int view_count;

    public float distance;

    public long created_at;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.handle);
        dest.writeInt(this.panorama_id);
        dest.writeString(this.image_type);
        dest.writeFloat(this.vlookatmin);
        dest.writeFloat(this.vlookatmax);
        // The flag is stored as one byte, 1 for true and 0 for false, and reading treats any
        // non-zero byte as true.
        dest.writeByte(isFavorite ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.tags);
        dest.writeFloat(this.horizontalFov);
        dest.writeString(this.url);
        dest.writeString(this.thumbnail_url);
        dest.writeString(this.square_thumbnail_url);
        dest.writeString(this.facebook_thumbnail_url);
        // Nested objects are written with their class name, so reading them back needs a class
        // loader that can find their classes. A null field writes a null marker and reads back as
        // null.
        dest.writeParcelable(this.location, flags);
        dest.writeParcelable(this.author, flags);
        dest.writeParcelable(this.cube_faces, flags);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeInt(this.view_count);
        dest.writeFloat(this.distance);
        dest.writeLong(this.created_at);
    }

    public PanoramaObject() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a change to the order in one
     * method must be made in the other, or values shift into the wrong fields.
     */
    private PanoramaObject(Parcel in) {
        this.handle = in.readString();
        this.panorama_id = in.readInt();
        this.image_type = in.readString();
        this.vlookatmin = in.readFloat();
        this.vlookatmax = in.readFloat();
        this.isFavorite = in.readByte() != 0;
        // readStringList fills an existing list instead of creating one, so an empty ArrayList is
        // made first.
        this.tags = new ArrayList<String>();
        in.readStringList(this.tags);
        this.horizontalFov = in.readFloat();
        this.url = in.readString();
        this.thumbnail_url = in.readString();
        this.square_thumbnail_url = in.readString();
        this.facebook_thumbnail_url = in.readString();
        this.location = in.readParcelable(LocationObject.class.getClassLoader());
        this.author = in.readParcelable(Author.class.getClassLoader());
        this.cube_faces = in.readParcelable(CubeFaces.class.getClassLoader());
        this.title = in.readString();
        this.description = in.readString();
        this.view_count = in.readInt();
        this.distance = in.readFloat();
        this.created_at = in.readLong();
    }

    public static final Parcelable.Creator<PanoramaObject> CREATOR = new Parcelable.Creator<PanoramaObject>() {
        public PanoramaObject createFromParcel(Parcel source) {
            return new PanoramaObject(source);
        }

        public PanoramaObject[] newArray(int size) {
            return new PanoramaObject[size];
        }
    };
}
