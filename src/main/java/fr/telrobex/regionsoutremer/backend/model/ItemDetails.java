/*
 * Holds the full detail of one article and builds it from a JSON object. The parsing constructor
 * hands the JSON to parseJSON. parseJSON reads the required keys, the optional nested image object
 * and the optional linked-article array, then passes the result through DBManager's
 * insertOrUpdateItemDetails. It returns that object, or null on any error, and the constructor
 * copies its fields onto itself. isEqual compares two instances field by field, including the
 * linked articles in order, and toString renders every field for logging.
 */
package fr.telrobex.regionsoutremer.backend.model;

import android.util.Log;

import fr.telrobex.regionsoutremer.backend.DBManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemDetails {
	private static final String TAG = "ItemDetails";

	private static String ID= "id";
	private static String ID_ARTICLE= "id_article";
	private static String TITLE= "title";
	private static String SHORT_TITLE= "short_title";
	private static String AUTHOR= "author";
	private static String IMAGE= "image";
	private static String IMAGE_URL= "url_image";
	private static String IMAGE_CAPTION = "caption";
	private static String IMAGE_COPYRIGHT = "copyright";
	private static String PUBLICATION_DATE= "publication_date";
	private static String MODIFICATION_DATE= "modification_date";
	private static String BODY= "body";
	private static String ID_DISQUS= "id_disqus";
	private static String URL_PARTAGE= "url_partage";
	private static String MAIN_TAG= "main_tag";
	private static String IS_MAIN_TAG_EVENT= "is_main_tag_event";
	private static String URL_MAIN_TAG= "url_main_tag";
	private static String LINKED_ARTICLES= "linked_articles";
	private static String TYPE= "type";
	private static String URL_RESSOURCE= "url_ressource";
	private static String URL_THUMBNAIL= "url_thumbnail";
	private static String URL_PICTO= "url_picto";

	/**
	 * Stays -1, with the text fields null and linkedArticles empty, when parsing fails and the
	 * constructor copies nothing.
	 */
	public int idItem = -1;
	public String title = null;
	public String shortTitle = null;
	public String author = null;
	public String imageUrl = null;
	public String imageCaption;
	public String imageCopyright;
	public String publicationDate = null;
	public String modificationDate = null;
	public String body = null;
	public String idDisqus = null;
	public String urlPartage = null;
	public String mainTag = null;
	public boolean isMainTagEvent;
	public String urlMainTag = null;
	
	/**
	 * Filled in JSON array order by parseJSON; isEqual compares two instances' lists position by
	 * position, so that order matters.
	 */
	public ArrayList<Item> linkedArticles = new ArrayList<Item>();
	
	/**
	 * Leaves every field at its default; parseJSON uses it as the blank object it fills.
	 */
	public ItemDetails() {}
	
	/**
	 * parseJSON yields a separate instance, so its fields are copied here one by one, and the
	 * linkedArticles list reference is taken over rather than copied. A field added to the class
	 * must also be added to this list or it will stay at its default.
	 */
	public ItemDetails(String tag, JSONObject jsonObject, Item parentItem) {
		ItemDetails itemDetails = parseJSON(tag, jsonObject, parentItem);
		// parseJSON returns null after any exception, in which case this object keeps its
		// defaults.
		if ( itemDetails != null ) {
			this.idItem = itemDetails.idItem;
			this.title = itemDetails.title;
			this.shortTitle = itemDetails.shortTitle;
			this.author = itemDetails.author;
			this.imageUrl = itemDetails.imageUrl;
			this.imageCaption = itemDetails.imageCaption;
			this.imageCopyright = itemDetails.imageCopyright;
			this.publicationDate = itemDetails.publicationDate;
			this.modificationDate = itemDetails.modificationDate;
			this.body = itemDetails.body;
			this.idDisqus = itemDetails.idDisqus;
			this.urlPartage = itemDetails.urlPartage;
			this.mainTag = itemDetails.mainTag;
			this.urlMainTag = itemDetails.urlMainTag;
			this.isMainTagEvent = itemDetails.isMainTagEvent;
			this.linkedArticles = itemDetails.linkedArticles;
		}
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append( "id article : " + this.idItem + "\n" );
		sb.append( "title : " + this.title + "\n" );
		sb.append( "short title : " + this.shortTitle + "\n" );
		sb.append( "author : " + this.author + "\n" );
		sb.append( "imageUrl : " + this.imageUrl + "\n" );
		sb.append( "imageCaption : " + this.imageCaption + "\n" );
		sb.append( "imageCopyright : " + this.imageCopyright + "\n" );
		sb.append( "publication date : " + this.publicationDate + "\n" );
		sb.append( "modification date : " + this.modificationDate + "\n" );
		sb.append( "body : " + this.body + "\n" );
		sb.append( "id disqus : " + this.idDisqus + "\n" );
		sb.append( "url partage : " + this.urlPartage + "\n" );
		sb.append( "main tag : " + this.mainTag + "\n" );
		sb.append( "is main tag event: " + this.isMainTagEvent + "\n" );
		sb.append( "url main tag : " + this.urlMainTag + "\n" );
		// Linked articles are printed one per line between the parentheses, each through Item's
		// own toString.
		sb.append( "linked articles ( \n" );
		for ( Item item : this.linkedArticles ) {
			sb.append( item + "\n" );
		} 
		sb.append( ") \n" );
		
		return sb.toString();
	}
	
	/**
	 * Each check is chained with &&, so once one fails the result stays false. Text fields match
	 * ignoring case, and the three image fields match only when both sides are non-null and equal
	 * ignoring case.
	 */
	public boolean isEqual(ItemDetails itemToCompareWith) {
		boolean equal = true;
		
		equal = equal && ( this.idItem == itemToCompareWith.idItem ) ;
		equal = equal && this.title.equalsIgnoreCase(itemToCompareWith.title);
		equal = equal && this.shortTitle.equalsIgnoreCase(itemToCompareWith.shortTitle);
		equal = equal && this.author.equalsIgnoreCase(itemToCompareWith.author);
		equal = (equal && ( this.imageUrl != null &&  itemToCompareWith.imageUrl != null) && this.imageUrl.equalsIgnoreCase(itemToCompareWith.imageUrl));
		equal = (equal && ( this.imageCaption != null &&  itemToCompareWith.imageCaption != null) && this.imageCaption.equalsIgnoreCase(itemToCompareWith.imageCaption));
		equal = (equal && ( this.imageCopyright != null &&  itemToCompareWith.imageCopyright != null) && this.imageCopyright.equalsIgnoreCase(itemToCompareWith.imageCopyright));
		equal = equal && this.publicationDate.equalsIgnoreCase(itemToCompareWith.publicationDate);
		equal = equal && this.modificationDate.equalsIgnoreCase(itemToCompareWith.modificationDate);
		equal = equal && this.body.equalsIgnoreCase(itemToCompareWith.body);
		equal = equal && this.idDisqus.equalsIgnoreCase(itemToCompareWith.idDisqus);
		equal = equal && this.urlPartage.equalsIgnoreCase(itemToCompareWith.urlPartage);
		equal = equal && this.mainTag.equalsIgnoreCase(itemToCompareWith.mainTag);
		equal = equal && this.urlMainTag.equalsIgnoreCase(itemToCompareWith.urlMainTag);
		// The linked articles are compared pairwise only when all earlier checks and the list
		// sizes agree; the loop stops at the first pair that Item.isEqual rejects.
		equal = equal && ( this.linkedArticles.size() == itemToCompareWith.linkedArticles.size() );
		
		if ( equal ) {
			for ( int i=0;i<this.linkedArticles.size();i++ ) {
				Item thisItem = this.linkedArticles.get(i);
				Item otherItem = itemToCompareWith.linkedArticles.get(i);
				
				equal = equal && thisItem.isEqual(otherItem);
				if ( !equal ) break;
			}
		}
		return equal;
	}
	
	/**
	 * A missing required key or a wrong type makes org.json throw, and the catch turns that into a
	 * logged error and a null result. Callers therefore get either a filled object or nothing.
	 */
	private static ItemDetails parseJSON(String tag, JSONObject currentJsonObject, Item parentItem) {
		ItemDetails itemDetails = null;
		try {
			// Logs the whole incoming JSON under the caller's tag.
			Log.d(tag, "Parsing item detail json: " + currentJsonObject );
			itemDetails = new ItemDetails();
			
			itemDetails.idItem = currentJsonObject.getInt(ID_ARTICLE);
			itemDetails.author = currentJsonObject.getString(AUTHOR);
			itemDetails.body = currentJsonObject.getString(BODY);
			itemDetails.idDisqus = currentJsonObject.getString(ID_DISQUS);

		
			// isNull is true both when the key is absent and when it holds JSON null, so an
			// article without an image keeps null image fields. Once the image object is present,
			// all three of its keys are required.
			if ( !currentJsonObject.isNull( IMAGE ) ) {
				JSONObject jImage = currentJsonObject.getJSONObject(IMAGE);
				itemDetails.imageUrl = jImage.getString(IMAGE_URL);
				itemDetails.imageCaption = jImage.getString(IMAGE_CAPTION);
				itemDetails.imageCopyright = jImage.getString(IMAGE_COPYRIGHT);
			}	
			
			// Les articles liés sont optionnels
			if ( !currentJsonObject.isNull(LINKED_ARTICLES) ) {
				Log.d(tag, "Processing linked articles. Started");
				JSONArray jLinkedArticles = currentJsonObject.getJSONArray(LINKED_ARTICLES);
				for (int indexLinkedArticle = 0; indexLinkedArticle < jLinkedArticles.length(); indexLinkedArticle++) {
					JSONObject jLinkedArticle = jLinkedArticles.getJSONObject(indexLinkedArticle);
					// Each linked article is built from its own array entry, with a null parent
					// and its index in the array.
					Item linkedArticle = new Item( tag, jLinkedArticle, null, indexLinkedArticle );
					itemDetails.linkedArticles.add(linkedArticle);
				}
				Log.d(tag, "Processing linked articles. Finished");
			} else {
				Log.d(tag, "There is no linked articles to process. Skipping this step");
			}
	
			// These keys are required like the ones read first; a failure here discards the linked
			// articles already parsed, since the whole result becomes null.
			itemDetails.mainTag = currentJsonObject.getString(MAIN_TAG);
			itemDetails.modificationDate = currentJsonObject.getString(MODIFICATION_DATE);
			itemDetails.publicationDate = currentJsonObject.getString(PUBLICATION_DATE);
			itemDetails.shortTitle = currentJsonObject.getString(SHORT_TITLE);
			itemDetails.title = currentJsonObject.getString(TITLE); 
			itemDetails.urlMainTag = currentJsonObject.getString(URL_MAIN_TAG);
			itemDetails.urlPartage = currentJsonObject.getString(URL_PARTAGE);
			itemDetails.isMainTagEvent = currentJsonObject.getBoolean(IS_MAIN_TAG_EVENT);

			// The object DBManager returns replaces the one just parsed and is what the caller
			// receives.
			itemDetails = DBManager.getInstance().insertOrUpdateItemDetails(tag, itemDetails, parentItem);
			
		} catch (Exception e) {
			Log.e(tag, "Error while parsing item detail json: " + e.getMessage());
			return null;
		}
		return itemDetails;
	}
}
