/*
 * Map from JSON object keys to arrays of Playlist, letting Jackson read a keyed object of lists
 * directly into it.
 */
package com.renvenex.utilities.json;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Playlists extends HashMap<String, ArrayList<Playlist>> {

	private static final long serialVersionUID = 1L;

}
