/*
 * Holds one video entry parsed by Gson from a JSON response, with each field bound to its JSON key
 * by @SerializedName and a getter and setter per field. It also implements Parcelable so an
 * instance can cross Android component boundaries. writeToParcel flattens the fields in a fixed
 * sequence, and CREATOR rebuilds the object through the Parcel constructor, which must read them
 * back in exactly that sequence.
 */
package fr.telrobex.player.webservice.model.gateway;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Video implements Parcelable {

    @SerializedName("duration")
    @Expose
    private int mDuration;

    @SerializedName("is_live")
    @Expose
    private boolean mIsLive;

    @SerializedName("spritesheets")
    @Expose
    private List<String> mSpritesheets = null;

    @SerializedName("drm")
    @Expose
    private String mDrm;

    @SerializedName("format")
    @Expose
    private String mFormat;

    @SerializedName("code_erreur")
    @Expose
    private String mCodeErreur;

    @SerializedName("is_DVR")
    @Expose
    private boolean mIsDVR;

    @SerializedName("offline_rights")
    @Expose
    private boolean mOfflineRights;

    @SerializedName("url")
    @Expose
    private String mUrl;

    @SerializedName("CERT")
    @Expose
    private String mCERT;

    @SerializedName("embed")
    @Expose
    private boolean mEmbed;

    @SerializedName("token")
    @Expose
    private String mToken;

    /**
     * Gson can use this no-arg constructor; fields keep Java defaults (0, false, null) until set.
     */
    public Video() {
    }

    /**
     * Booleans are read back from single bytes.
     */
    protected Video(Parcel in) {
        // Reads must match writeToParcel field for field. Inserting, dropping or reordering a
        // field on only one side shifts every later read, so later values land in the wrong fields
        // or the reads run past the written data.
        this.mDuration = in.readInt();
        // Any nonzero byte counts as true; writeToParcel only ever writes 1 or 0.
        this.mIsLive = in.readByte() != 0;
        this.mSpritesheets = in.createStringArrayList();
        this.mDrm = in.readString();
        this.mFormat = in.readString();
        this.mCodeErreur = in.readString();
        this.mIsDVR = in.readByte() != 0;
        this.mOfflineRights = in.readByte() != 0;
        this.mUrl = in.readString();
        this.mCERT = in.readString();
        this.mEmbed = in.readByte() != 0;
        this.mToken = in.readString();
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public boolean isLive() {
        return mIsLive;
    }

    public void setIsLive(boolean isLive) {
        this.mIsLive = isLive;
    }

    public List<String> getSpritesheets() {
        return mSpritesheets;
    }

    public void setSpritesheets(List<String> spritesheets) {
        this.mSpritesheets = spritesheets;
    }

    public String getDrm() {
        return mDrm;
    }

    public void setDrm(String drm) {
        this.mDrm = drm;
    }

    public String getFormat() {
        return mFormat;
    }

    public void setFormat(String format) {
        this.mFormat = format;
    }

    public String getCodeErreur() {
        return mCodeErreur;
    }

    public void setCodeErreur(String codeErreur) {
        this.mCodeErreur = codeErreur;
    }

    public boolean isDVR() {
        return mIsDVR;
    }

    public void setIsDVR(boolean isDVR) {
        this.mIsDVR = isDVR;
    }

    public boolean hasOfflineRights() {
        return mOfflineRights;
    }

    public void setOfflineRights(boolean offlineRights) {
        this.mOfflineRights = offlineRights;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getCERT() {
        return mCERT;
    }

    public void setCERT(String CERT) {
        this.mCERT = CERT;
    }

    public boolean isEmbed() {
        return mEmbed;
    }

    public void setEmbed(boolean embed) {
        this.mEmbed = embed;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the parcel layout: int, byte, string list, three strings, two
        // bytes, two strings, byte, string.
        dest.writeInt(this.mDuration);
        dest.writeByte(mIsLive ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.mSpritesheets);
        dest.writeString(this.mDrm);
        dest.writeString(this.mFormat);
        dest.writeString(this.mCodeErreur);
        dest.writeByte(mIsDVR ? (byte) 1 : (byte) 0);
        dest.writeByte(mOfflineRights ? (byte) 1 : (byte) 0);
        dest.writeString(this.mUrl);
        dest.writeString(this.mCERT);
        dest.writeByte(mEmbed ? (byte) 1 : (byte) 0);
        dest.writeString(this.mToken);
    }

    @Override
    public int describeContents() {
        // Zero flags means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to unparcel a Video; createFromParcel delegates
     * to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            // Returns an array of the given size with every slot null, for the framework to fill.
            return new Video[size];
        }
    };
}
