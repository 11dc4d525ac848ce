/*
 * Holds one city's day temperature and weather picto for a region's home screen, with a
 * field-by-field comparison.
 */
package fr.telrobex.regionsoutremer.backend.model;

public class MeteoHome {

	public String region;

	public String ville;
	/**
	 * Nullable so the default constructor can leave the temperature unset; the other constructor
	 * boxes its int argument.
	 */
	public Integer temperatureDay = null;
	public String pictoDay = null;

	public MeteoHome(String region, String ville, int temperatureDay, String pictoJ) {
		this.region = region;
		this.ville = ville;
		this.temperatureDay = temperatureDay;
		this.pictoDay = pictoJ;
	}

	public MeteoHome() {
		this.region = "";
		this.ville = "";
		this.temperatureDay = null;
		this.pictoDay = "";
	}

	/**
	 * Region, city, temperature and picto are checked in one && chain, so evaluation stops at the
	 * first mismatch; the string fields are compared case-sensitively.
	 */
	public boolean isEqual(MeteoHome meteoHomeToCompareWith) {
		boolean equal = true;

		// First, check equality between regions
		equal = equal && region.equals(meteoHomeToCompareWith.region) && ville.equals(meteoHomeToCompareWith.ville) && temperatureDay == meteoHomeToCompareWith.temperatureDay && pictoDay.equals(meteoHomeToCompareWith.pictoDay);

		return equal;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("region : " + this.region + "\n");
		sb.append("ville : " + this.ville + "\n");
		sb.append("temperature : " + this.temperatureDay + "\n");
		sb.append("picto : " + this.pictoDay + "\n");
		return sb.toString();
	}
}
