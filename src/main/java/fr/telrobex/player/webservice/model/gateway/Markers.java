/*
 * Groups the Pub data read from the JSON key pub and the Estat data read from the key estat, and
 * passes both through a Parcel as nested Parcelables using their own CREATOR and writeToParcel.
 */
package fr.telrobex.player.webservice.model.gateway;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Markers implements Parcelable {

    public static final Creator<Markers> CREATOR = new Creator<Markers>() {
        @Override
        public Markers createFromParcel(Parcel in) {
            return new Markers(in);
        }

        @Override
        public Markers[] newArray(int size) {
            return new Markers[size];
        }
    };
    @Expose
    @SerializedName("pub")
    public Pub mPub;
    @Expose
    @SerializedName("estat")
    public Estat mEstat;

    /**
     * Reads mEstat before mPub, the order writeToParcel writes them, which differs from the field
     * declaration order; a field written as null comes back as null.
     */
    protected Markers(Parcel in) {
        mEstat = in.readParcelable(Estat.class.getClassLoader());
        mPub = in.readParcelable(Pub.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mEstat, flags);
        dest.writeParcelable(mPub, flags);
    }

    public Pub getPub() {
        return mPub;
    }

    public void setPub(Pub pub) {
        mPub = pub;
    }

    public Estat getEstat() {
        return mEstat;
    }

    public void setEstat(Estat estat) {
        mEstat = estat;
    }
}
