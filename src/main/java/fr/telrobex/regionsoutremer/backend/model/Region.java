/*
 * Describes a region by id and name, with optional discussion forum and analytics ids, and
 * converts it to and from JSON. Identity, hashing and ordering rest on idRegion alone.
 */
package fr.telrobex.regionsoutremer.backend.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Region implements Serializable, Comparable<Region> {
	private static final long serialVersionUID = 1L;

	public String name;
	public String idRegion;
	public String disqusForum;
	public String idATInternet;
	public String idNeolane;

	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String DISQUS_FORUM = "disqus_forum";
	private static final String ID_ATINTERNET = "id_atinternet";

	/**
	 * id and name are required, since getString throws JSONException when they are missing; the
	 * two optional keys leave their fields null when absent or JSON null, and idNeolane is never
	 * set here.
	 */
	public static Region fromJson(String json) throws JSONException {
		Region region = new Region();
		JSONObject jsonObject = new JSONObject(json);
		region.idRegion = jsonObject.getString(ID);
		region.name = jsonObject.getString(NAME);
		if (!jsonObject.isNull(DISQUS_FORUM)) {
			region.disqusForum = jsonObject.getString(DISQUS_FORUM);
		}
		if (!jsonObject.isNull(ID_ATINTERNET)) {
			region.idATInternet = jsonObject.getString(ID_ATINTERNET);
		}
		return region;
	}

	public Region(String idR, String name) {
		this.idRegion = idR;
		this.name = name;
	}

	public Region() {
		this(null, null);
	}

	public String toString() {
		String out = "";
		out += "id : " + this.idRegion + "\n";
		out += "name : " + this.name + "\n";
		out += "disqus : " + this.disqusForum + "\n";
		out += "\n";
		return out;
	}

	/**
	 * org.json drops a key whose value is null, so unset optional fields are left out and fromJson
	 * reads them back as null.
	 */
	public String toJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(ID, this.idRegion);
		jsonObject.put(NAME, this.name);
		jsonObject.put(DISQUS_FORUM, this.disqusForum);
		jsonObject.put(ID_ATINTERNET, this.idATInternet);
		return jsonObject.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Region region = (Region) o;

		// Compare the ids
		return idRegion.equals(region.idRegion);
	}

	@Override
	public int hashCode() {
		// The hashcode is the id's hashcode
		return idRegion != null ? idRegion.hashCode() : 0;
	}

	/**
	 * Orders regions by the natural string order of their ids, so both ids must be non-null.
	 */
	public int compareTo(Region region) {
		return this.idRegion.compareTo(region.idRegion);
	}
}
