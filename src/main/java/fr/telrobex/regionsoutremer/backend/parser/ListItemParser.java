/*
 * Parses list responses for one region and tag into a ListItem: its description, an MEA item, SNS
 * entries, the item list and paging links. parseJSON fills the parser's single ListItem and
 * mirrors the description, MEA, SNS and paging JSON into FTVSharedPreference. parseMEA, parseSNS
 * and getDescription each rebuild one part from a string without touching the ListItem. Their
 * error logs dereference region and tag.
 */
package fr.telrobex.regionsoutremer.backend.parser;

import android.util.Log;

import fr.telrobex.regionsoutremer.backend.model.Article;
import fr.telrobex.regionsoutremer.backend.model.ArticleExtern;
import fr.telrobex.regionsoutremer.backend.model.ArticleLive;
import fr.telrobex.regionsoutremer.backend.model.Event;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.model.ListItem;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.SNSDico;
import fr.telrobex.regionsoutremer.backend.model.Tag;
import fr.telrobex.regionsoutremer.backend.model.Video;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Parser of item
 *
 */
public class ListItemParser {

	/**************/
	/** Constant **/
	/************/

	private static String TAG = "ListItemParser";
	private static String SNS = "sns";
	private static String DESCRIPTION = "description";
	private static String PAGING = "paging";
	private static String PREVIOUS = "previous";
	private static String NEXT = "next";
	private static String ACCOUNT = "account";
	private static String MAIN_TAG = "main_tag";

	private static String MEA = "mea";
	private static String ARTICLES = "items";

	private static String TYPE = "type";
	private static String TITLE = "title";
	private static String TAGGAGE = "taggage";
	private static String UILEVEL1 = "UILevel1";
	private static String UILEVEL2 = "UILevel2";
	private static String UILEVEL3 = "UILevel3";
	private static String UILEVEL4 = "UILevel4";
	private static String UILEVEL5 = "UILevel5";
	private static String VIDEO_NAME = "VideoName";
	private static String URL_THUMBNAIL = "url_thumbnail";
	private static String URL_RESSOURCE = "url_ressource";
	private static String URL_PICTO = "url_picto";
	private static String ID_SI_VIDEO = "id_sivideo";

	private static String ID = "id";

	/***************/
	/** Variables **/
	/***************/

	private final Tag tag;
	private final Region region;
	/**
	 * Offset added to each item's array index so positions continue across pages: with indexStart
	 * 20, the third item gets 22.
	 */
	private int indexStart = 0;
	/**
	 * Created once and never replaced; parseJSON only adds to its items and dicos, so a second
	 * call on the same parser appends to the first result.
	 */
	private final ListItem listItem = new ListItem();

	/*********************/
	/** Constructeur  **/
	/*******************/
	
	public ListItemParser(Tag tag, Region region, int indexStart)
	{
		this.tag = tag;
		this.region = region;
		this.indexStart = indexStart;
	}

	/*************/
	/** Methods **/
	/***********/
	
	public Item parseMEA(String response)
	{
		try {
			// An absent or empty string is logged and yields null before any JSON parsing.
			if (response == null || response.isEmpty()) {
				Log.e(TAG, "No MEA JSON found for region: " + region.idRegion + " and tag: " + tag.name);
				return null;
			}
			
			JSONObject jsonObject = new JSONObject(response);

			Item item;

			// title, description and url_thumbnail are required: a missing one throws, and the
			// catch below turns that into a logged null.
			String title = jsonObject.getString(TITLE);
			String description = jsonObject.getString(DESCRIPTION);
			String urlThumbnail = jsonObject.getString(URL_THUMBNAIL);
			String urlPicto = jsonObject.has(URL_PICTO) ? jsonObject.getString(URL_PICTO) : null;
			String urlRessource = jsonObject.has(URL_RESSOURCE) ? jsonObject.getString(URL_RESSOURCE) : null;
			String mainTag = jsonObject.has(MAIN_TAG) ? jsonObject.getString(MAIN_TAG) : null;
			String type = jsonObject.has(TYPE) ? jsonObject.getString(TYPE) : null;

			// Types are matched against NewsItemType values, and any unmatched string falls
			// through to Video.
			if (type.equals(Item.NewsItemType.ARTICLE.getValue()))
			{
				item = new Article();
				// Only the article branch reads id; getInt throws when id is absent or not
				// numeric, which discards the whole MEA.
				item.type = Item.NewsItemType.ARTICLE;
				((Article)item).setId(jsonObject.getInt(ID));
			} else if (type.equals(Item.NewsItemType.LIVE.getValue())) {
				item = new ArticleLive();
				item.type = Item.NewsItemType.LIVE;
			} else if (type.equals(Item.NewsItemType.EVENT.getValue())) {
				item = new Event();
				item.type = Item.NewsItemType.EVENT;
			} else if (type.equals(Item.NewsItemType.EXTERN.getValue())) {
				item = new ArticleExtern();
				item.type = Item.NewsItemType.EXTERN;
			} else {
				item = new Video();
				item.type = Item.NewsItemType.VIDEO;

				if (jsonObject.has(ID_SI_VIDEO))
				{
					((Video)item).idSiVideo = jsonObject.getString(ID_SI_VIDEO);
				}
			}

			item.mainTag = mainTag;
			item.title = title;
			item.description = description;
			item.urlThumbnail = urlThumbnail;
			item.urlRessource = urlRessource;
			item.urlPicto = urlPicto;

			return item;
		}
		catch (Exception e) {
			Log.e(TAG, "Error while parsing MEA JSON of region: " + region.idRegion + " and tag: " + tag.name);
			Log.e(TAG, "Exception: " + e.getCause());
		}
		return null;
	}

	public ListItemParser parseJSON(String key, String response) throws JSONException
	{

		// Fills listItem from a full list response. Only the items array is mandatory. MEA errors
		// are absorbed, while a malformed SNS entry or item array propagates as JSONException.
		JSONArray itemJSONArray = null;
		JSONObject jsonObject = new JSONObject(response);

		// A description that is absent or JSON null is skipped, leaving both the ListItem value
		// and the stored preference unchanged.
		if(jsonObject.has(DESCRIPTION) && ! jsonObject.isNull(DESCRIPTION))
		{
			String description = jsonObject.getString(DESCRIPTION);
			listItem.description = description;
			FTVSharedPreference.setDescription(region, tag, description);
		}

		// The MEA block has its own catch, so a bad MEA never stops the SNS entries and the item
		// list from being parsed.
		try {
			// Add mea
			if(jsonObject.has(MEA) && ! jsonObject.isNull(MEA))
			{
				JSONObject meaJSONObject = jsonObject.getJSONObject(MEA);
				// The raw MEA JSON is stored before parsing, so it stays in preferences even when
				// the parsing below fails.
				FTVSharedPreference.setMeaJSON(region, tag, meaJSONObject.toString());

				// Without a type key, the MEA stays a plain Item that carries only the copied
				// common fields.
				Item item = new Item();

				if(meaJSONObject.has(TYPE))
				{
					String type = meaJSONObject.getString(TYPE);

					if (type.equals(Item.NewsItemType.ARTICLE.getValue())) 
					{
						item = new Article();
						item.type = Item.NewsItemType.ARTICLE;
						// Unlike parseMEA, this tolerates a missing id.
						if(meaJSONObject.has(ID))
						{
							((Article)item).setId(meaJSONObject.getInt(ID));
						}

					} else if (type.equals(Item.NewsItemType.EVENT.getValue())) {
						item = new Event();
						item.type = Item.NewsItemType.EVENT;

					} else if (type.equals(Item.NewsItemType.EXTERN.getValue())) {
						item = new ArticleExtern();
						item.type = Item.NewsItemType.EXTERN;

					}else if (type.equals(Item.NewsItemType.LIVE.getValue())) {
						item = new ArticleLive();
						item.type = Item.NewsItemType.LIVE;

					}else { // They should all be type VIDEO by default
						item = new Video();
						item.type = Item.NewsItemType.VIDEO;

						// Once taggage is present, each of its six keys is required; otherwise
						// getString throws and the whole MEA is dropped.
						if(meaJSONObject.has(TAGGAGE) && ! meaJSONObject.isNull(TAGGAGE))
						{
							JSONObject taggageJSONArray = meaJSONObject.getJSONObject(TAGGAGE);
							((Video)item).uiLevel1 = taggageJSONArray.getString(UILEVEL1);
							((Video)item).uiLevel2 = taggageJSONArray.getString(UILEVEL2);
							((Video)item).uiLevel3 = taggageJSONArray.getString(UILEVEL3);
							((Video)item).uiLevel4 = taggageJSONArray.getString(UILEVEL4);
							((Video)item).uiLevel5 = taggageJSONArray.getString(UILEVEL5);
							((Video)item).videoName = taggageJSONArray.getString(VIDEO_NAME);
						}

						if(meaJSONObject.has(ID_SI_VIDEO))
						{
							((Video)item).idSiVideo = meaJSONObject.getString(ID_SI_VIDEO);
						}
					}
				}

				// Every common field is optional here, while parseMEA requires title, description
				// and thumbnail.
				if(meaJSONObject.has(MAIN_TAG))
				{
					item.mainTag = meaJSONObject.getString(MAIN_TAG);
				}

				if (meaJSONObject.has(TITLE))
				{
					item.title = meaJSONObject.getString(TITLE);
				}

				if(meaJSONObject.has(DESCRIPTION))
				{
					item.description = meaJSONObject.getString(DESCRIPTION);
				}

				if(meaJSONObject.has(URL_THUMBNAIL))
				{
					item.urlThumbnail = meaJSONObject.getString(URL_THUMBNAIL);
				}

				if(meaJSONObject.has(URL_PICTO))
				{
					item.urlPicto = meaJSONObject.getString(URL_PICTO);
				}

				if(meaJSONObject.has(URL_RESSOURCE))
				{
					item.urlRessource = meaJSONObject.getString(URL_RESSOURCE);
				}

				listItem.itemMEA = item;
			}
			else
			{
				// With no MEA in the response, the stored copy is removed as well, so preferences
				// do not keep a stale MEA.
				listItem.itemMEA = null;
				FTVSharedPreference.removeMeaJSON(region, tag);
			}
		}
		catch (Exception e) {
			// On failure only itemMEA is reset; the preference written above is not undone.
			Log.e(key, e.getMessage(), e);
			listItem.itemMEA = null;
		}

		//Add sns
		if(jsonObject.has(SNS) && ! jsonObject.isNull(SNS))
		{
			Log.e(key, "Parsing SNSDico. STARTED");
			JSONObject snsJSONObject = jsonObject.getJSONObject(SNS);
			Log.d(key, snsJSONObject.toString());
			// The whole SNS object is stored as received, with the key layout that parseSNS reads.
			FTVSharedPreference.setSNSJSON(region, tag, snsJSONObject.toString());

			// Each key becomes the first SNSDico argument; main_tag and account are optional and
			// stay null when absent or JSON null.
			for (final Iterator<String> keys = snsJSONObject.keys(); keys.hasNext();) {
				String sns = keys.next();

				JSONObject snsJSON = snsJSONObject.getJSONObject(sns);

				String tagSNS = null;

				if(snsJSON.has(MAIN_TAG) && ! snsJSON.isNull(MAIN_TAG))
				{
					tagSNS = snsJSON.getString(MAIN_TAG);
				}

				String account = null;

				if(snsJSON.has(ACCOUNT) && ! snsJSON.isNull(ACCOUNT))
				{
					account = snsJSON.getString(ACCOUNT);
				}

				SNSDico dico = new SNSDico(sns, tagSNS, account);
				Log.e(key, "Parsing SNSDico. Added dico: " + dico);
				listItem.dicos.add(dico);
			}
			Log.e(key, "Parsing SNSDico. FINISHED");
		}

		// items is required: getJSONArray throws when it is missing, after description, MEA and
		// SNS have already been applied.
		itemJSONArray = jsonObject.getJSONArray(ARTICLES);

		// Parse the JSON in Item list
		for(int i = 0; i < itemJSONArray.length(); i++)
		{
			JSONObject itemJSON = itemJSONArray.getJSONObject(i);

			// The parsed item keeps its type (a Video its idSiVideo); an unparsable one stays a plain Item.
			Item item = Item.parseJSON(key, itemJSON, tag, indexStart+i);
			// A null result from Item.parseJSON is replaced by a base Item built from the same
			// key, JSON, tag and position, so every array entry yields exactly one list entry.
			listItem.items.add(item != null ? item : new Item(key, itemJSON, tag, indexStart+i));
		}

		// optJSONObject returns null for a missing or non-object paging value, so paging is
		// optional.
		JSONObject pagingObject = jsonObject.optJSONObject(PAGING);

		if(pagingObject != null)
		{
			FTVSharedPreference.setPagingJSON(region, tag, pagingObject.toString());

			// Each link is set only when present, so pagingNext keeps its prior value when next is
			// absent.
			if(pagingObject.has(PREVIOUS))
			{
				listItem.pagingPrevious = pagingObject.getString(PREVIOUS);
			}
			if(pagingObject.has(NEXT))
			{
				listItem.pagingNext = pagingObject.getString(NEXT);
			}
		}

		return this;
	}

	public ArrayList<SNSDico> parseSNS(String key, String response)
	{
		// Rebuilds SNS entries without touching listItem. It returns null for a null or empty
		// string or on any failure, and an empty list for an empty object.
		try {
			if (response != null && response.length() > 0)
			{
				ArrayList<SNSDico> dicos = new ArrayList<SNSDico>();
				JSONObject snsJSONObject = new JSONObject(response);

				Log.e(key, "Parsing SNSDico. STARTED");
				for (final Iterator<String> keys = snsJSONObject.keys(); keys.hasNext();) {
					String sns = keys.next();

					JSONObject snsJSON = snsJSONObject.getJSONObject(sns);

					String tagSNS = null;

					if(snsJSON.has(MAIN_TAG) && ! snsJSON.isNull(MAIN_TAG))
					{
						tagSNS = snsJSON.getString(MAIN_TAG);
					}

					String account = null;

					if(snsJSON.has(ACCOUNT) && ! snsJSON.isNull(ACCOUNT))
					{
						account = snsJSON.getString(ACCOUNT);
					}

					SNSDico dico = new SNSDico(sns, tagSNS, account);
					Log.e(key, "Parsing SNSDico. Added dico: " + dico);
					dicos.add(dico);
				}
				Log.e(key, "Parsing SNSDico. FINISHED");

				return dicos;
			}
		}
		catch (Exception e) {
			Log.e(key, "Error while parsing SNS json of region: " + region.idRegion + "and tag: " + tag.name);
			Log.e(key, "Error while parsing SNS json " + response);
		}
		return null;
	}

	public String getDescription(String key, String response)
	{
		// Returns the response's description, or null when the description is absent or JSON null,
		// or when the text is not valid JSON.
		try {
			JSONObject jsonObject = new JSONObject(response);

			if(jsonObject.has(DESCRIPTION) && ! jsonObject.isNull(DESCRIPTION))
			{
				String description = jsonObject.getString(DESCRIPTION);
				return description;
			}
		}
		catch (JSONException e) {
			Log.e(key, "Error while parsing description json of region: " + region.idRegion + "and tag: " + tag.name);
			Log.e(key, "Error while parsing description json");
		}
		return null;
	}

	/*****************/
	/** Getters **/
	/***************/

	public ListItem getListItem()
	{
		// Returns the live instance rather than a copy, so later parseJSON calls change what
		// earlier callers hold.
		return listItem;
	}



}
