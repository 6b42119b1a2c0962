/*
 * Holds a count and a list of PanoramaObject items, made Parcelable so they can be passed between
 * Android components. writeToParcel writes the count and then the list, and the private Parcel
 * constructor reads them back in that same order; both sides must change together.
 */
package cz.alrenex.panorama360cities.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import cz.alrenex.panorama360cities.model.PanoramaObject;

import java.util.ArrayList;

public class LocationsResponse implements Parcelable {

    /**
     * Kept apart from the list and never checked against locations.size(), so the two can
     * disagree.
     */
    public int locations_count;
    public ArrayList<PanoramaObject> locations;

    public LocationsResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.locations_count);
        dest.writeList(this.locations);
    }

    /**
     * The list is created before readList because readList fills an existing list rather than
     * making one; PanoramaObject's class loader lets it rebuild those items.
     */
    private LocationsResponse(Parcel in) {
        this.locations_count = in.readInt();
        this.locations = new ArrayList<>();
        in.readList(this.locations, PanoramaObject.class.getClassLoader());
    }

    public static final Parcelable.Creator<LocationsResponse> CREATOR = new Parcelable.Creator<LocationsResponse>() {
        public LocationsResponse createFromParcel(Parcel source) {
            return new LocationsResponse(source);
        }

        public LocationsResponse[] newArray(int size) {
            return new LocationsResponse[size];
        }
    };
}
