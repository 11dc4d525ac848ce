/*
 * Wraps a response into an ItemDetails built from the key, the parsed JSON and the Item given at
 * construction. getItemDetails returns null until parseJSON succeeds.
 */
package fr.telrobex.regionsoutremer.backend.parser;

import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.model.ItemDetails;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Parser of details
 *
 */
public class ItemDetailsParser implements FranceBaseParser{
	
	/***************/
	/** Variables **/
	/***************/    
	
	private ItemDetails itemDetails;
	private Item item;
	
	
	/*******************/
	/** Constructeur  **/
	/*****************/ 
	
	public ItemDetailsParser(Item item)
	{
		this.itemDetails = null;
		this.item = item;
	}

	
	/*************/
	/** Methods **/
	/***********/	
	
	@Override
	public void parseJSON(String key, String response) throws JSONException
	{
		JSONObject jsonObject = new JSONObject(response);
		// Each call replaces the earlier result. If the response is not valid JSON, the exception
		// comes before assignment and the earlier value stays.
		this.itemDetails = new ItemDetails(key, jsonObject, item); 
	}
	
	public ItemDetails getItemDetails()
	{
		return itemDetails;
	}


}
