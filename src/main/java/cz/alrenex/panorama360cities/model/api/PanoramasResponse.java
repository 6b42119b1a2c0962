/*
 * Parcelable holder for a panorama count and a list of PanoramaObject items. The count goes into
 * the parcel first and the list second, and the private constructor must read them in exactly that
 * order or every field after the first mismatch is read wrongly.
 */
package cz.alrenex.panorama360cities.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import cz.alrenex.panorama360cities.model.PanoramaObject;

import java.util.ArrayList;

public class PanoramasResponse implements Parcelable {

    /**
     * Stored separately from panoramas and not derived from panoramas.size(), so it may differ
     * from the real list length.
     */
    public int panoramas_count;
    public ArrayList<PanoramaObject> panoramas;

    public PanoramasResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.panoramas_count);
        dest.writeList(this.panoramas);
    }

    /**
     * readList adds to the list it is given, so a fresh list must exist first; the class loader
     * lets it rebuild PanoramaObject items.
     */
    private PanoramasResponse(Parcel in) {
        this.panoramas_count = in.readInt();
        this.panoramas = new ArrayList<PanoramaObject>();
        in.readList(this.panoramas, PanoramaObject.class.getClassLoader());
    }

    public static final Parcelable.Creator<PanoramasResponse> CREATOR = new Parcelable.Creator<PanoramasResponse>() {
        public PanoramasResponse createFromParcel(Parcel source) {
            return new PanoramasResponse(source);
        }

        public PanoramasResponse[] newArray(int size) {
            return new PanoramasResponse[size];
        }
    };
}
