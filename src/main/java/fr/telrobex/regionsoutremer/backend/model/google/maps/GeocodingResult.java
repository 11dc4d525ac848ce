/*
 * Finds a region code by walking the address components of a geocoding result. It stops at the
 * first five-character postal code, cut to two characters, or at the first component whose short
 * name is in the region array.
 */
package fr.telrobex.regionsoutremer.backend.model.google.maps;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Model of the Geocording result
 *
 */
public class GeocodingResult {

	private static String ADDRESS_COMPONENTS = "address_components";
	private static String LONG_NAME = "long_name";
	private static String SHORT_NAME = "short_name";
	private static String TYPES = "types";

	/***************/
	/** Variables **/
	/***************/

	public String longName;
	public String shortName;

	// regions
	private static String[] array = { "GP", "GF", "MQ", "YT", "NC", "PF", "RE", "PM", "WF" };

	public void parseJSON(JSONObject jsonObject) throws JSONException
	{
		JSONArray jsonArray = jsonObject.getJSONArray(ADDRESS_COMPONENTS);

		for (int i = 0; i < jsonArray.length(); i++)
		{
			jsonObject = jsonArray.getJSONObject(i);

			this.longName = jsonObject.getString(LONG_NAME);
			this.shortName = jsonObject.getString(SHORT_NAME);

			String typeStr = (String) jsonObject.getJSONArray(TYPES).get(0);
			if (jsonObject.getJSONArray(TYPES).get(0).equals("postal_code"))
			{
				if (shortName.length() == 5)
				{
					// For example, 12345 becomes 12. A postal code of any other length falls
					// through to the next component.
					shortName = shortName.substring(0, 2);
					return;
				}
			}
			else
			{
				// Other components stop the loop only with a long name over two characters and a
				// listed short name; if nothing matches, both fields keep the last component's
				// values.
				if (!(longName.length() > 2 && shortName.length() == 2 && Arrays.asList(array)
						.contains(shortName)))
					continue;

				else
					return;
			}
		}

	}
}
