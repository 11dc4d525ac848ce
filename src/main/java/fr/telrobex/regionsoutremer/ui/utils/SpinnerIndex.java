/*
 * Pairs a region with an integer index so both can travel in a Parcel; the region is written as a
 * Serializable and the index as an int.
 */
package fr.telrobex.regionsoutremer.ui.utils;

import android.os.Parcel;
import android.os.Parcelable;

import fr.telrobex.regionsoutremer.backend.model.Region;

public class SpinnerIndex implements Parcelable {
	public Region region;
	public Integer index;
	
	public SpinnerIndex(Region region, Integer index) {
		this.region = region;
		this.index = index;
	}
	
	public SpinnerIndex(Parcel in) {
		// Fields are read in the same order writeToParcel writes them, region first and then
		// index, and the two orders must stay matched.
		this.region = (Region)in.readSerializable();
		this.index = in.readInt();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this.region);
		dest.writeInt(this.index);
	}

	public static final Parcelable.Creator<SpinnerIndex> CREATOR = new Parcelable.Creator<SpinnerIndex>() {
		public SpinnerIndex createFromParcel(Parcel in) {
			return new SpinnerIndex(in);
		}
 
		public SpinnerIndex[] newArray(int size) {
			return new SpinnerIndex[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}	
}
