package cz.alrenex.panorama360cities.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a panorama was taken: coordinates and a place title, which may be empty. Parcelable so it
 * can travel inside PanoramaObject and as a fragment argument.
 */
public class LocationObject implements Parcelable {

    public float lat;

    public float lng;

    public String title;

    public LocationObject() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in LocationObject(Parcel).
        dest.writeFloat(this.lat);
        dest.writeFloat(this.lng);
        dest.writeString(this.title);
    }

    private LocationObject(Parcel in) {
        this.lat = in.readFloat();
        this.lng = in.readFloat();
        this.title = in.readString();
    }

    public static final Parcelable.Creator<LocationObject> CREATOR = new Parcelable.Creator<LocationObject>() {
        public LocationObject createFromParcel(Parcel source) {
            return new LocationObject(source);
        }

        public LocationObject[] newArray(int size) {
            return new LocationObject[size];
        }
    };
}
