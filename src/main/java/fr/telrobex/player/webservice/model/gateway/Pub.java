/*
 * Carries the csid, caid, afid and sfid strings and the list of cue points that Gson reads from
 * the midroll_timecode key, and moves them through a Parcel via CREATOR, the Parcel constructor
 * and writeToParcel, which keep one order: the four strings, then the list.
 */
package fr.telrobex.player.webservice.model.gateway;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import fr.telrobex.player.webservice.model.CuePoint;

import java.util.ArrayList;
import java.util.List;

public class Pub implements Parcelable {

    public static final Creator<Pub> CREATOR = new Creator<Pub>() {
        @Override
        public Pub createFromParcel(Parcel in) {
            return new Pub(in);
        }

        @Override
        public Pub[] newArray(int size) {
            return new Pub[size];
        }
    };
    @Expose
    @SerializedName("csid")
    public String csid;
    @Expose
    @SerializedName("caid")
    public String caid;
    @Expose
    @SerializedName("afid")
    public String afid;
    @Expose
    @SerializedName("sfid")
    public String sfid;
    @Expose
    @SerializedName("midroll_timecode")
    public List<CuePoint> mCuePoints;

    /**
     * Always leaves mCuePoints non-null: readList fills a new ArrayList, so a list written as null
     * comes back empty, and two cue points written come back as a two-element list in the same
     * order.
     */
    protected Pub(Parcel in) {
        csid = in.readString();
        caid = in.readString();
        afid = in.readString();
        sfid = in.readString();
        mCuePoints = new ArrayList<>();
        in.readList(mCuePoints, CuePoint.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeString accepts null for any of the four ids; the write order must mirror the Parcel
     * constructor or the ids land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(csid);
        dest.writeString(caid);
        dest.writeString(afid);
        dest.writeString(sfid);
        dest.writeList(mCuePoints);
    }

    public String getCsid() {
        return csid;
    }

    public void setCsid(String csid) {
        this.csid = csid;
    }

    public String getCaid() {
        return caid;
    }

    public void setCaid(String caid) {
        this.caid = caid;
    }

    public String getAfid() {
        return afid;
    }

    public void setAfid(String afid) {
        this.afid = afid;
    }

    public String getSfid() {
        return sfid;
    }

    public void setSfid(String sfid) {
        this.sfid = sfid;
    }
}
