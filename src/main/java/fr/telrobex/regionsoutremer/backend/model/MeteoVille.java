/*
 * Holds one city's forecast and lets Android pass it between components as a Parcelable. Each
 * forecast slot, from today through J3 and each with an AM variant, has a temperature, a picto and
 * a weather text. writeToParcel writes the name and then the eight slots in a fixed order, and
 * CREATOR reads them back in the same order into a fresh instance. Adding or moving a field means
 * changing both methods identically, or every later value is read into the wrong field.
 */
package fr.telrobex.regionsoutremer.backend.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MeteoVille implements Parcelable {

	public String nom = null;
	public Integer temperatureDay = null;
	public String pictoDay = null;
	public String wheaterDay = null;
	public Integer temperatureDayAM = null;
	public String pictoDayAM = null;
	public String wheaterDayAM = null;
	public Integer temperatureTomorrow = null;
	public String pictoTomorrow = null;
	public String wheaterTomorrow = null;
	public Integer temperatureTomorrowAM = null;
	public String pictoTomorrowAM = null;
	public String wheaterTomorrowAM = null;
	public Integer temperatureJ2 = null;
	public String pictoJ2 = null;
	public String wheaterJ2 = null;
	public Integer temperatureJ2AM = null;
	public String pictoJ2AM = null;
	public String wheaterJ2AM = null;
	public Integer temperatureJ3 = null;
	public String pictoJ3 = null;
	public String wheaterJ3 = null;
	public Integer temperatureJ3AM = null;
	public String pictoJ3AM = null;
	public String wheaterJ3AM = null;

	/**
	 * Only the city name is printed, not the forecast slots.
	 */
	public String toString() {
		String output = "";

		output += "nom : " + this.nom;
		return output;
	}

	/**
	 * Returns 0 because the parcel carries only strings and ints, no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order: name, then temperature, picto and weather for today, today AM, tomorrow, tomorrow
		// AM, J2, J2 AM, J3 and J3 AM; that makes 25 values in all.
		dest.writeString(this.nom);
		dest.writeInt(this.temperatureDay);
		dest.writeString(this.pictoDay);
		dest.writeString(this.wheaterDay);

		dest.writeInt(this.temperatureDayAM);
		dest.writeString(this.pictoDayAM);
		dest.writeString(this.wheaterDayAM);

		dest.writeInt(this.temperatureTomorrow);
		dest.writeString(this.pictoTomorrow);
		dest.writeString(this.wheaterTomorrow);

		dest.writeInt(this.temperatureTomorrowAM);
		dest.writeString(this.pictoTomorrowAM);
		dest.writeString(this.wheaterTomorrowAM);

		dest.writeInt(this.temperatureJ2);
		dest.writeString(this.pictoJ2);
		dest.writeString(this.wheaterJ2);

		dest.writeInt(this.temperatureJ2AM);
		dest.writeString(this.pictoJ2AM);
		dest.writeString(this.wheaterJ2AM);

		dest.writeInt(this.temperatureJ3);
		dest.writeString(this.pictoJ3);
		dest.writeString(this.wheaterJ3);

		dest.writeInt(this.temperatureJ3AM);
		dest.writeString(this.pictoJ3AM);
		dest.writeString(this.wheaterJ3AM);
	}

	/**
	 * Used by Android to rebuild instances and arrays from a parcel.
	 */
	public static final Parcelable.Creator<MeteoVille> CREATOR = new Parcelable.Creator<MeteoVille>() {

		@Override
		public MeteoVille createFromParcel(Parcel source) {
			MeteoVille iVille = new MeteoVille();

			iVille.nom = source.readString();
			
			iVille.temperatureDay = source.readInt();
			iVille.pictoDay = source.readString();
			iVille.wheaterDay = source.readString();
			
			iVille.temperatureDayAM = source.readInt();
			iVille.pictoDayAM = source.readString();
			iVille.wheaterDayAM = source.readString();
			
			iVille.temperatureTomorrow = source.readInt();
			iVille.pictoTomorrow = source.readString();
			iVille.wheaterTomorrow = source.readString();

			iVille.temperatureTomorrowAM = source.readInt();
			iVille.pictoTomorrowAM = source.readString();
			iVille.wheaterTomorrowAM = source.readString();
			
			iVille.temperatureJ2 = source.readInt();
			iVille.pictoJ2 = source.readString();
			iVille.wheaterJ2 = source.readString();

			iVille.temperatureJ2AM = source.readInt();
			iVille.pictoJ2AM = source.readString();
			iVille.wheaterJ2AM = source.readString();
			
			iVille.temperatureJ3 = source.readInt();
			iVille.pictoJ3 = source.readString();
			iVille.wheaterJ3 = source.readString();
			
			iVille.temperatureJ3AM = source.readInt();
			iVille.pictoJ3AM = source.readString();
			iVille.wheaterJ3AM = source.readString();

			return iVille;
		}

		@Override
		public MeteoVille[] newArray(int size) {
			return new MeteoVille[size];
		}
	};
}
