/*
 * Groups the per-city forecasts of one region, with constructors that supply an empty city list
 * when none is given.
 */
package fr.telrobex.regionsoutremer.backend.model;

import java.util.ArrayList;

public class MeteoRegion {

	public String region;

	public ArrayList<MeteoVille> meteosVilles;

	public MeteoRegion(String region, ArrayList<MeteoVille> villes) {
		this.region = region;
		this.meteosVilles = villes;
	}

	/**
	 * Starts with an empty list so cities can be added without a null check.
	 */
	public MeteoRegion(String region) {
		this.region = region;
		this.meteosVilles = new ArrayList<MeteoVille>();
	}

	public MeteoRegion() {
		this.region = "";
		this.meteosVilles = new ArrayList<MeteoVille>();
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("region : " + this.region + "\n");
		sb.append("Villes : (");
		for (MeteoVille ville : meteosVilles) {
			sb.append(ville + "\n");
		}
		sb.append(") \n");

		return sb.toString();
	}
}
