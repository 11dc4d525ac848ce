/*
 * Holds one newscast video entry: title, date, image and video URLs, a video id, five UI level
 * labels and a video name. Equality and hashing use only title, date, image URL and video URL, so
 * entries that differ only in id or labels still match. As a Parcelable it writes eleven strings
 * in a fixed order that the Parcel constructor reads back. It also builds an analytics page name
 * from the channel tag, title and date.
 */
package fr.telrobex.regionsoutremer.backend.model;

import android.os.Parcel;
import android.os.Parcelable;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.ui.utils.StringUtils;

import java.io.Serializable;

public class Newscast implements Parcelable, Serializable {
    public String urlShare;
    public String titre;
    public String date;
    public String urlImage;
    public String urlVideo;
    public String idSiVideo;
    public String uiLevel1;
    public String uiLevel2;
    public String uiLevel3;
    public String uiLevel4;
    public String uiLevel5;
    public String videoName;

    /**
     * Format for the page prefix: the single %s takes the channel tag, so a tag X gives jt::X::.
     */
    private static final String newscastVideoPage = "jt::%s::";

    public Newscast(String titre, String date, String image, String url, String idSiVideo) {
        this.titre = titre;
        this.date = date;
        this.urlImage = image;
        this.urlVideo = url;
        this.idSiVideo = idSiVideo;
    }

    /**
     * Starts the five core fields as empty strings rather than null, so isEqual and
     * computeATInternetPage can work on a default instance; urlShare, the level labels and
     * videoName stay null.
     */
    public Newscast(){
        this.titre = "";
        this.date = "";
        this.urlImage = "";
        this.urlVideo = "";
        this.idSiVideo = "";
    }

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

        Newscast actu = (Newscast) o;

		// Each field is compared null-safely: two nulls match, but a null against a value does
		// not.
		if (titre != null ? !titre.equals(actu.titre) : actu.titre != null) return false;
		if (date != null ? !date.equals(actu.date) : actu.date != null) return false;
		if (urlImage != null ? !urlImage.equals(actu.urlImage) : actu.urlImage != null) return false;
		return !(urlVideo != null ? !urlVideo.equals(actu.urlVideo) : actu.urlVideo != null);

	}
    
	@Override
	public int hashCode() {
        // Combines the same four fields as equals with the usual 31 multiplier, so equal objects
        // get equal hashes.
        int result = titre != null ? titre.hashCode() : 0;
        result = 31 * result + (date != null ? date.hashCode() : 0);
        result = 31 * result + (urlImage != null ? urlImage.hashCode() : 0);
        result = 31 * result + (urlVideo != null ? urlVideo.hashCode() : 0);
        return result;
	}

	/**
	 * Compares the same four fields as equals but without null checks, so it expects every one of
	 * them to be non-null on this object.
	 */
	public boolean isEqual(Newscast actu) {
		if (this.titre.equals(actu.titre) && this.date.equals(actu.date) 
				&& this.urlImage.equals(actu.urlImage) && this.urlVideo.equals(actu.urlVideo)) 
			return true;
		else 
			return false;
	}
    
	public String toString() {
		String out = "";
		out +=  "titre : " +this.titre+"\n"; 
		out +=  "date : " +this.date+"\n";
		out +=  "url image : " +this.urlImage+"\n";
		out +=  "id sivideo : " +this.idSiVideo+"\n";
		out +=  "url video : " +this.urlVideo+"\n";
        out += "uilevel1 : " + this.uiLevel1 + "\n";
        out += "uilevel2 : " + this.uiLevel2 + "\n";
        out += "uilevel3 : " + this.uiLevel3 + "\n";
        out += "uilevel4 : " + this.uiLevel4 + "\n";
        out += "uilevel5 : " + this.uiLevel5 + "\n";
        out += "videoName : " + this.videoName + "\n";
		
		return out;

	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // urlShare is not in this array, so it does not survive a parcel round trip.
        dest.writeStringArray(new String[] { titre,
                date,
                urlImage,
                urlVideo,
                idSiVideo,
                uiLevel1,
                uiLevel2,
                uiLevel3,
                uiLevel4,
                uiLevel5,
                videoName });
    }

    public Newscast(Parcel parcel){
        // The array length and index order must match the eleven entries written by writeToParcel.
        String[] list = new String[11];
        parcel.readStringArray(list);
        this.titre = list[0];
        this.date = list[1];
        this.urlImage = list[2];
        this.urlVideo = list[3];
        this.idSiVideo = list[4];
        this.uiLevel1 = list[5];
        this.uiLevel2 = list[6];
        this.uiLevel3 = list[7];
        this.uiLevel4 = list[8];
        this.uiLevel5 = list[9];
        this.videoName = list[10];
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Newscast createFromParcel(Parcel parcel) {
            return new Newscast(parcel);
        }

        @Override
        public Newscast[] newArray(int i) {
            return new Newscast[i];
        }
    };

    /**
     * For channel tag X, a title formatted to t and date d, the result is jt::X::t::integrale-d.
     */
    public String computeATInternetPage(){
        return String.format(newscastVideoPage, FranceMasterApplication.getATInternetChanelTag()) +
                StringUtils.formatATInternetString(titre) + "::integrale-" + date;
    }
}
