/*
 * Holds the six cube-face image URLs of a panorama and lets them travel in an Android Parcel.
 * writeToParcel and the Parcel constructor keep the same field order, so a written CubeFaces reads
 * back correctly.
 */
package cz.alrenex.panorama360cities.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CubeFaces implements Parcelable
{

    public String back;

    public String left;

    public String front;

    public String down;

    public String up;

    public String right;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order back, left, front, down, up, right must match the reading constructor;
        // swapping two writes would swap those faces when read.
        dest.writeString(this.back);
        dest.writeString(this.left);
        dest.writeString(this.front);
        dest.writeString(this.down);
        dest.writeString(this.up);
        dest.writeString(this.right);
    }

    public CubeFaces() {
    }

    private CubeFaces(Parcel in) {
        this.back = in.readString();
        this.left = in.readString();
        this.front = in.readString();
        this.down = in.readString();
        this.up = in.readString();
        this.right = in.readString();
    }

    /**
     * The Parcel framework looks up this static CREATOR to rebuild CubeFaces, including through
     * readParcelable.
     */
    public static final Parcelable.Creator<CubeFaces> CREATOR = new Parcelable.Creator<CubeFaces>() {
        public CubeFaces createFromParcel(Parcel source) {
            return new CubeFaces(source);
        }

        public CubeFaces[] newArray(int size) {
            return new CubeFaces[size];
        }
    };
}
