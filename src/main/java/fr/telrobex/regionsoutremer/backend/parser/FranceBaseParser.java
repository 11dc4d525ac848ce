package fr.telrobex.regionsoutremer.backend.parser;

import org.json.JSONException;

/**
 * 
 * Interface base of parser
 *
 */
public interface FranceBaseParser {

	/*************/
	/** Methods **/
	/***********/	

    /**
     * Parse a JSON.
     *  
     * @param response Value of the JSON retrieved by the server.
     * @throws JSONException If the JSON cannot be parsed.
     */
    public void parseJSON (String id, String response) throws JSONException;
    
}
