/*
 * Stores and reads the app's news data in a local SQLite database through one shared manager that
 * owns the database helper. Regions, tags, news items, item details and two link tables (items to
 * tags with a display index, and details to related items) are written by insert-or-update
 * methods. Each of these runs inside its own transaction: it first fetches the current row, then
 * inserts, updates or leaves it, and commits according to how those writes went. Readers turn
 * cursor rows into model objects through static converters, and the reverse converters build
 * ContentValues for writes. Cleanup methods drop a region's tags that are no longer listed, the
 * links a tag no longer holds, and items that no tag refers to, together with their details.
 */
package fr.telrobex.regionsoutremer.backend;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.backend.model.Article;
import fr.telrobex.regionsoutremer.backend.model.ArticleExtern;
import fr.telrobex.regionsoutremer.backend.model.ArticleLive;
import fr.telrobex.regionsoutremer.backend.model.Event;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.model.ItemDetails;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;
import fr.telrobex.regionsoutremer.backend.model.Video;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * DBManager class handles all actions referred to the database management.
 */
public class DBManager {

	/**
	 * Default log tag. Most public methods log under a tag the caller passes in, and the cleanup
	 * methods use the constants below.
	 */
	private static final String TAG = "DBManager";
	private static final String TAG_DATABASE_CLEAN = "db_clean";
	private static final String TAG_DATABASE_CLEAN_ITEMS = "db_clean_items";
	private static final String TAG_DATABASE_CLEAN_TAGS = "db_clean_tags";

	/** The helper object */
	private DBHelper dbHelper = null;

	/**
	 * Shared instance, set either by init or lazily by getInstance; every public method works
	 * through the helper this instance owns.
	 */
	private static DBManager instance;

	private DBManager(Context context) {
		dbHelper = new DBHelper(context);
	}

	public static void init(Context c){
		// Creates a new manager on each call and replaces whatever getInstance would have
		// returned; unlike getInstance, it takes no lock.
		instance = new DBManager(c);
	}

	/**
	 * Get the database instance with WRITABLE mode
	 * @return SQLiteDatabase
	 */
	private SQLiteDatabase getWriteableDatabase() {
		// The transaction helpers call this on every step, so begin, mark and end only pair up
		// when the helper hands back the same open database each time.
		return dbHelper.getWritableDatabase();
	}

	private SQLiteDatabase getReadableDatabase() {
		// Used by every fetch, including the fetches made from inside the insert-or-update and
		// cleanup transactions.
		return dbHelper.getReadableDatabase();
	}

	/**
	 * Start a transaction on the database
	 */
	private void beginTransaction(String tag) {
		// Android transactions nest: each begin must be matched by exactly one endTransaction,
		// which the public methods place in a finally block.
		getWriteableDatabase().beginTransaction();
		Log.d(tag, "--- Started transaction ---");
	}

	/**
	 * End a transaction on the database
	 */
	private void endTransaction(String tag) {
		// Commits only if transactionSuccessful ran since the matching begin; otherwise every
		// write made since that begin is rolled back.
		getWriteableDatabase().endTransaction();
		Log.d(tag, "--- Ended transaction ---");
	}

	/**
	 * Set a transaction as successful
	 */
	private void transactionSuccessful(String tag) {
		// Marks the open transaction for commit. endTransaction still has to be called, and no
		// further database work should happen before it.
		getWriteableDatabase().setTransactionSuccessful();
		Log.d(tag, "--- Transaction successful ---");
	}

	public void close() {
		// Closes the helper's database. The singleton field stays set, so a later getInstance
		// returns this same manager and not a new one.
		dbHelper.close();
	}

	/**
	 * Returns a singleton instance of {@link DBManager} and instanciates it with the
	 * {@link FranceMasterApplication} context.
	 *
	 * @return A/the {@link DBManager} instance
	 */
	public static DBManager getInstance() {
		// The class lock makes the null check and the creation atomic, so concurrent first callers
		// share one instance.
		synchronized (DBManager.class) {
			if (instance == null) {
				// When init was never called, lazy creation falls back to the application-wide
				// context.
				instance = new DBManager(FranceMasterApplication.getContext());
			}
		}

		return instance;
	}
	
	/**
	 * Insert a new region to the DB
	 * @param region the region to insert
	 * @return a boolean indicating the success of the insertion
	 */
	private boolean insertRegion(Region region) {
		// Only the id and name columns are written; the forum and analytics columns that
		// cursorToRegion reads are not set here.
		ContentValues values = new ContentValues();
		values.put(DBConstants.COLUMN_REGION_ID_REGION, region.idRegion);
		values.put(DBConstants.COLUMN_REGION_NAME, region.name);
		long insertId = getWriteableDatabase().insert(DBConstants.TABLE_REGION, null, values);
		// SQLiteDatabase.insert returns -1 on failure and the new row id otherwise.
		return insertId != -1 ? true : false;
	}

	/**
	 * Retrieve a region from the DB
	 * @param regionId the id of the region to fetch
	 * @return {@link Region} fetched by creating a from the fetched cursor
	 */
	public Region fetchRegion(String tag, String regionId) {
		Region region = null;
		Cursor cursor = null;
		try {
			// A null id is rejected before any query and returns null, the same result as when no
			// row matches.
			if(regionId != null) {
				cursor = getReadableDatabase().query(DBConstants.TABLE_REGION, // From
																				// table
								null, // Get all the columns
								DBConstants.COLUMN_REGION_ID_REGION + "= ? ", // Where
								new String[] { regionId }, // Args
								null, // Group by -> null no group
								null, // Having -> null no group
								null, // Order by -> null no order
								null); // Limit -> null no limit

				// Only the first matching row is read.
				if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
					region = cursorToRegion(cursor);
					if(region != null) {
						// The stored name is left unchanged; only the returned object carries the
						// longer form. For example, a row named Centre comes back with the name
						// Centre-Val de Loire.
						if(region.name.equals("Centre")) {
							region.name = "Centre-Val de Loire";
						}
					}
				}
			} else {
				Log.e(tag, "Can't fetch a region with an id null");
				return null;
			}
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
			FirebaseCrashlytics.getInstance().recordException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return region;
	}

	public ArrayList<Region> fetchRegions() {
		// Returns every region row with no filter and no ordering; an empty table or an exception
		// gives an empty list, never null.
		ArrayList<Region> regions = new ArrayList<Region>();
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().query(DBConstants.TABLE_REGION, // From
																			// table
							null, // Get all the columns
							null, // Where
							null, // Args
							null, // Group by -> null no group
							null, // Having -> null no group
							null, // Order by -> null no order
							null); // Limit -> null no limit

			if (cursor != null && cursor.getCount() > 0) {
				// moveToFirst reads the first row and the while loop then walks the rest; the
				// other list fetches repeat this two-step pattern.
				if (cursor.moveToFirst()) { // Fetch the first result
					regions.add(cursorToRegion(cursor));
				}
				while (cursor.moveToNext()) { // Add all the others results
					regions.add(cursorToRegion(cursor));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			FirebaseCrashlytics.getInstance().recordException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return regions;
	}
	
	/*
	 * Tag
	 */
	public Tag insertOrUpdateTag(String tag, Tag itemToInsert, Region region) {
		// The result is the stored tag as a Tag object, or null if the insert failed or anything
		// threw; in both null cases endTransaction rolls back.
		Tag result = null;
		try {
			beginTransaction(tag);

			/** If the tag already exists, only update its url and topic state when they differ.*/
			Tag tagToCheck = fetchTag(tag, itemToInsert, region);
			// A tag is identified by its name within the region, not by its id. When it is found,
			// only url and isTopic are copied over, and updateTag rewrites the other columns with
			// their stored values.
			if (tagToCheck != null) {
				// isEqual is the Tag model's own comparison. When it reports equal no write
				// happens, yet the transaction is still marked successful and the stored tag is
				// returned.
				if (tagToCheck.isEqual(itemToInsert)) {
					Log.d(tag, "No need to update tag: " + tagToCheck.name + ", with id: " + tagToCheck.id);
				} else {
					tagToCheck.url = itemToInsert.url;
					tagToCheck.isTopic = itemToInsert.isTopic;
					// The boolean from updateTag is not checked, so an update that matches zero
					// rows still commits and returns the stored tag.
					updateTag(tag, tagToCheck, region);
				}
				transactionSuccessful(tag);
				result = tagToCheck;
			} else {
				long insertId = insertTag(tag, itemToInsert, region);

				// A failed insert (-1) skips transactionSuccessful, so the finally block rolls
				// back and null is returned.
				if (insertId > -1) {
					// The SQLite row id becomes the tag id, already narrowed to int by insertTag.
					itemToInsert.id = (int) insertId;
					// refCount is set to 1 on the returned object only; the inserted row holds
					// whatever refCount the incoming tag carried.
					itemToInsert.refCount = 1;
					result = itemToInsert;
					transactionSuccessful(tag);
				}
			}
		} catch (Exception e) {
			// Only the cause is logged, and it is null for exceptions raised without one; the full
			// exception is sent to Crashlytics.
			Log.e(tag, "Exception caught while insertOrUpdateTag: " + e.getCause());
			FirebaseCrashlytics.getInstance().recordException(e);
		} finally {
			endTransaction(tag);
		}

		// A freshly inserted tag may carry no region id, so it is filled from the region argument;
		// a fetched tag already has it from its row.
		if (result != null && result.idRegion == null) {
			result.idRegion = region.idRegion;
		}
		return result;
	}

	private int insertTag(String tag, Tag itemToInsert, Region region) {
		// The region foreign key comes from the region argument. The returned row id is cast to
		// int and is -1 when the insert failed.
		ContentValues values = tagToContenValues(itemToInsert, region);
		long insertId = getWriteableDatabase().insert(DBConstants.TABLE_TAGS, null, values);
		if (insertId != -1) {
			if (itemToInsert.isTopic)
				Log.d(tag, "Inserted topic: " + itemToInsert.name + ", for region: " + region.idRegion);
			else
				Log.d(tag, "Inserted tag: " + itemToInsert.name + ", for region: " + region.idRegion);
		} else {
			if (itemToInsert.isTopic)
				Log.d(tag, "Could not insert topic: " + itemToInsert.name + ", for region: " + region.idRegion);
			else
				Log.d(tag, "Could not insert tag: " + itemToInsert.name + ", for region: " + region.idRegion);
		}
		return (int) insertId;
	}

	private boolean updateTag(String tag, Tag itemToUpdate, Region region) {
		// Every tag column is rewritten for the row matched by name and region id; the tag's own
		// id is not used to find the row.
		ContentValues values = tagToContenValues(itemToUpdate, region);
		long updateId = getWriteableDatabase().update(
				DBConstants.TABLE_TAGS,
				values,
				DBConstants.COLUMN_TAG_NAME + " = ? AND " + DBConstants.COLUMN_TAG_FK_ID_REGION + " = ?",
				new String[] { itemToUpdate.name, region.idRegion });
		// update returns the number of affected rows, and zero matched rows is treated as a
		// failure here as well.
		if (updateId != -1  && updateId != 0) {
			Log.d(tag, "Updated tag: " + itemToUpdate.name + ", for region: " + region.idRegion);
			return true;
		} else
			Log.d(tag, "Could not update tag: " + itemToUpdate.name + ", for region: " + region.idRegion);
		return false;
	}
	
	/**
	 * This method fetch in the DB the specified tag of the specified region, it succeed
	 * only if the region exist in the database.
	 * @param tagToFetch the tag to fetch
	 * @param region the region in which we search the tag
	 * @return the tag if it was correctly fetched or null if not.
	 */
	public Tag fetchTag(String tag, Tag tagToFetch, Region region) {
		Tag item = null;
		Cursor cursor = null;
		// Both a tag name and a region id are needed; if either is missing, an error is logged and
		// null is returned without a query.
		if (tagToFetch != null && tagToFetch.name != null) {
			if (region != null && region.idRegion != null) {
				try {
					cursor = getReadableDatabase().query(DBConstants.TABLE_TAGS, // From
																					// table
									null, // Get all the columns
									DBConstants.COLUMN_TAG_FK_ID_REGION + "= ? AND " + DBConstants.COLUMN_TAG_NAME + " = ?", // Where
									new String[] { region.idRegion, tagToFetch.name }, // Args
									null, // Group by -> null no group
									null, // Having -> null no group
									null, // Order by -> null no order
									null); // Limit -> null no limit

					// Takes the first row for that name in that region. No row, or an exception,
					// leaves the result null.
					if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
						item = cursorToTag(cursor);
						if (item != null && item.isTopic)
							Log.d(tag, "Fetched topic: " + tagToFetch.name + ", with id:" + tagToFetch.id);
						else
							Log.d(tag, "Fetched tag: " + tagToFetch.name + ", with id:" + tagToFetch.id);
					} else {
						if (tagToFetch != null && tagToFetch.isTopic)
							Log.d(tag, "Topic `" + tagToFetch.name + "` not found in database");
						else
							Log.d(tag, "Tag `" + tagToFetch.name + "` not found in database");
					}
				} catch (Exception e) {
					Log.e(tag, e.getMessage(), e);
					FirebaseCrashlytics.getInstance().recordException(e);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			} else {
				Log.e(tag, "Can't fetch a tag with a region null or a region name null");
				return null;
			}
		} else {
			Log.e(tag, "Can't fetch a tag null or a tag with a name null");
			return null;
		}
		return item;
	}

	public Tag fetchTag(String tag, String tagName, Region region) {
		Tag item = null;
		Cursor cursor = null;
		// Same lookup as the Tag overload, but keyed by a bare name string.
		if (tagName != null) {
			if (region != null && region.idRegion != null) {
				try {
					cursor = getReadableDatabase().query(DBConstants.TABLE_TAGS, // From
																					// table
									null, // Get all the columns
									DBConstants.COLUMN_TAG_FK_ID_REGION + "= ? AND " + DBConstants.COLUMN_TAG_NAME + " = ?", // Where
									new String[] { region.idRegion, tagName }, // Args
									null, // Group by -> null no group
									null, // Having -> null no group
									null, // Order by -> null no order
									null); // Limit -> null no limit

					if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
						item = cursorToTag(cursor);
						if (item != null) {
							// backname keeps the name exactly as the caller asked for it,
							// alongside name as stored in the row.
							item.backname = tagName;
						}
						Log.d(tag, "Fetched tag: " + item.name + ", with id:" + item.id);
					} else {
						Log.d(tag, "Tag `" + tagName + "` not found in database");
					}
				} catch (Exception e) {
					Log.e(tag, e.getMessage(), e);
					FirebaseCrashlytics.getInstance().recordException(e);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			} else {
				Log.e(tag, "Can't fetch a tag with a region null or a region name null");
				return null;
			}
		} else {
			Log.e(tag, "Can't fetch a tag with a name null");
			return null;
		}
		return item;
	}

	public ArrayList<Tag> fetchTags(String tag, Region region) {
		// A null region or region id returns null rather than an empty list, so callers have to
		// tell the two apart.
		if (region != null && region.idRegion != null) {
			String selection = null, selectionArgs[] = null;
			Cursor cursor = null;
			// The home and météo tags are left out. SQLite's LIKE ignores case only for ASCII
			// letters, so Home is dropped too, while the accented letters must match exactly. With
			// no % or _ in the patterns, each NOT LIKE acts as a name inequality.
			selection = DBConstants.COLUMN_TAG_FK_ID_REGION + "= ? AND " + DBConstants.COLUMN_TAG_NAME + " NOT LIKE ? AND " + DBConstants.COLUMN_TAG_NAME + " NOT LIKE ?";
			selectionArgs = new String[] { region.idRegion, "home", "météo" };
			ArrayList<Tag> tagsFetched = new ArrayList<Tag>();
			try {
				cursor = getReadableDatabase().query(DBConstants.TABLE_TAGS, // From
																				// table
								null, // Get all the columns
								selection, // Where
								selectionArgs, // Args
								null, // Group by -> null no group
								null, // Having -> null no group
								null, // Order by -> null no order
								null); // Limit -> null no limit

				// Rows come back in SQLite's own order, since no ORDER BY is given.
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) { // Fetch the first result
						Tag fetchedTag = cursorToTag(cursor);
						if (fetchedTag != null) {
							tagsFetched.add(fetchedTag);
						}
					}
					while (cursor.moveToNext()) { // Add all the others results
						Tag fetchedTag = cursorToTag(cursor);
						if (fetchedTag != null) {
							tagsFetched.add(fetchedTag);
						}
					}
					Log.d(tag, "Fetched tag for regions: " + region.idRegion);
				} else {
					Log.d(tag, "No tags found for region `" + region.idRegion + "` in database");
				}
			} catch (Exception e) {
				Log.e(tag, e.getMessage(), e);
				FirebaseCrashlytics.getInstance().recordException(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return tagsFetched;
		} else {
			Log.e(tag, "Can't fetch a tag with a region null or a region name null");
			return null;
		}
	}

	/*
	 * News item
	 */
	public Item insertOrUpdateItem(String tag, Item itemToInsert, Tag fromTag, int itemIndex) {
		// A null item returns null before any transaction is opened.
		if (itemToInsert == null) {
			Log.e(tag, "Can't insert an null item");
			return null;
		}
		// On success the incoming item is returned, and null comes back only when the insert
		// fails. On the update path the item is returned even when the link insert fails and the
		// transaction rolls back.
		Item result = null;
		try {
			beginTransaction(tag);

			/** Check if the item need to be inserted or updated */
			Item itemToCheck = fetchItem(tag, itemToInsert.idItem);
			// Items are looked up by idItem alone. On insert, insertItem also adds the tag link
			// when fromTag is non-null, but only the item insert decides whether the transaction
			// commits.
			if (itemToCheck == null) { // The news item doesn't exist insert a new one
				long itemInserted = insertItem(tag, itemToInsert, fromTag, itemIndex);
				if (itemInserted > -1) {
					transactionSuccessful(tag);
					result = itemToInsert;
				}
			} else { // The news item already exit
				// isEqual compares the incoming item with the stored one. When it reports equal,
				// the item row is left untouched but the tag link is still checked below.
				if (itemToInsert.isEqual(itemToCheck)) {
					Log.d(tag, "No need to update item with id: " + itemToCheck.idItem);
				} else { // The item has at least one field update
					// The result of updateItem is not checked, so an update that matches zero rows
					// still lets the link step commit.
					updateItem(tag, itemToInsert);
				}
				result = itemToInsert;
				// An existing item gets a link to fromTag if it lacks one; otherwise the link's
				// display index moves to itemIndex. For example, an item stored at index 3 of a
				// tag and refreshed at position 0 gets index 0.
				if (fromTag != null && fromTag.name != null) {
					if (checkItemTagReference(tag, itemToInsert, fromTag)) {
						updateItemToTagReference(tag, itemToInsert, fromTag, itemIndex);
						// The outcome of the index update is not checked, so this path always
						// commits.
						transactionSuccessful(tag);
					} else {
						long itemTagRefInserted = insertItemToTagReference(tag, itemToInsert, fromTag, itemIndex);
						// A failed link insert leaves the transaction unmarked, so the item update
						// above is rolled back as well.
						if (itemTagRefInserted != -1)
							transactionSuccessful(tag);
					}

				} else { // The fromTag is empty
					// With no usable fromTag, only the item row is written.
					transactionSuccessful(tag);
				}
			}
		} catch (Exception e) {
			// Only the cause is logged here and nothing is sent to Crashlytics; result keeps
			// whatever value it had already reached.
			Log.e(tag, "Exception caught while insertOrUpdateItem: " + e.getCause());
		} finally {
			endTransaction(tag);
		}

		return result;
	}

	private long insertItem(String tag, Item itemToInsert, Tag fromTag, int itemIndex) {
		// No details object is passed, so the details foreign key column is not written on insert;
		// updateItemDetail sets it later.
		ContentValues values = newsItemToContentValues(itemToInsert, null);
		long insertId = getWriteableDatabase().insert(DBConstants.TABLE_ITEMS, null, values);
		if (insertId != -1) {
			Log.d(tag, "Inserted item: " + itemToInsert.idItem);
			if (fromTag != null) {
				// The result of the link insert is ignored; the return value reflects only the
				// item row.
				insertItemToTagReference(tag, itemToInsert, fromTag, itemIndex);
			} else {
				Log.d(tag, "No references l_items_tag added for: " + itemToInsert.idItem);
			}
		} else {
			Log.d(tag, "Could not insert item: " + itemToInsert.idItem);
		}
		return insertId;
	}

	private long insertItemToTagReference(String tag, Item itemToInsert, Tag fromTag, int itemIndex) {
		ContentValues values = new ContentValues();
		// Pairs the item id with the tag id and stores the display index used by fetchItems to
		// sort the feed.
		values.put(DBConstants.COLUMN_ITEMS_TAGS_FK_ID_ITEM, itemToInsert.idItem);
		values.put(DBConstants.COLUMN_ITEMS_TAGS_FK_ID_TAG, fromTag.id);
		values.put(DBConstants.COLUMN_ITEMS_TAGS_ITEM_INDEX, itemIndex);
		long insertId = getWriteableDatabase().insert(DBConstants.TABLE_ITEMS_TAGS, null, values);
		if (insertId != -1) {
			Log.d(tag, "Added reference l_items_tags for item: " + itemToInsert.idItem + ", with tag:" + fromTag.name);
		} else {
			Log.d(tag, "Could not add reference l_items_tags for item: " + itemToInsert.idItem + ", with tag:" + fromTag.name);
		}
		return insertId;
	}

	private long updateItemToTagReference(String tag, Item itemToInsert, Tag fromTag, int itemIndex) {
		ContentValues values = new ContentValues();
		// Only the index column is rewritten; the row is found by tag id and item id.
		values.put(DBConstants.COLUMN_ITEMS_TAGS_ITEM_INDEX, itemIndex);
		long insertId = getWriteableDatabase().update(
				DBConstants.TABLE_ITEMS_TAGS,
				values,
				DBConstants.COLUMN_ITEMS_TAGS_FK_ID_TAG + " = ? AND " + DBConstants.COLUMN_ITEMS_TAGS_FK_ID_ITEM + " = ?", 
				new String[] { String.valueOf(fromTag.id), String.valueOf(itemToInsert.idItem)});
		if (insertId != -1) {
			Log.d(tag, "Added reference l_items_tags for item: " + itemToInsert.idItem + ", with tag:" + fromTag.name);
		} else {
			Log.d(tag, "Could not add reference l_items_tags for item: " + itemToInsert.idItem + ", with tag:" + fromTag.name);
		}
		return 0;
	}

	private boolean checkItemTagReference(String tag, Item itemToInsert, Tag fromTag) {
		Cursor cursor = null;
		boolean found = false;
		try {
			// Both ids are compared with LIKE against their decimal strings. With no % or _ in
			// them this acts as text equality, so item 42 with tag 7 matches only the row holding
			// 42 and 7.
			cursor = getReadableDatabase().query(DBConstants.TABLE_ITEMS_TAGS, // From
																				// table
							null, // Get all the columns
							DBConstants.COLUMN_ITEMS_TAGS_FK_ID_ITEM + " LIKE ? AND " + DBConstants.COLUMN_ITEMS_TAGS_FK_ID_TAG + " LIKE ?", // Where
							new String[] { String.valueOf(itemToInsert.idItem), String.valueOf(fromTag.id) }, // Args
							null, // Group by -> null no group
							null, // Having -> null no group
							null, // Order by -> null no order
							null); // Limit -> null no limit

			// Any matching row counts as found, and an exception reads as not found.
			if (cursor != null && cursor.getCount() > 0) { // The reference already exit
				Log.d(tag, "Reference l_items_tags for item: " + itemToInsert.idItem + ", with tag:" + fromTag.name + "already exit");
				found = true;
			} else {
				Log.d(tag, "Reference l_items_tags for item: " + itemToInsert.idItem + ", with tag:" + fromTag.name + "does not exit");
			}
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
			FirebaseCrashlytics.getInstance().recordException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return found;
	}

	private boolean updateItem(String tag, Item itemToUpdate) {
		// With no details passed, no details foreign key is written, so an existing link to a
		// details row stays as it is.
		return updateItem(tag, itemToUpdate, null);
	}

	private boolean updateItem(String tag, Item itemToUpdate, ItemDetails currentItemDetails) {
		// Every item column is written for the row matched by idItem, plus the details foreign key
		// when currentItemDetails is given. If zero rows match, the method returns false.
		ContentValues values = newsItemToContentValues(itemToUpdate, currentItemDetails);
		long insertId = getWriteableDatabase().update(
				DBConstants.TABLE_ITEMS,
				values,
				DBConstants.COLUMN_ITEM_ID_ITEM + " = ?",
				new String[] { String.valueOf(itemToUpdate.idItem) });
		if (insertId != -1  && insertId != 0) {
			Log.d(tag, "Updated item: " + itemToUpdate.idItem);
			return true;
		} else
			Log.d(tag, "Could not update item: " + itemToUpdate.idItem);
		return false;
	}

	public ArrayList<Item> fetchItems(String tag, Region region, Tag tagToFetch) {
		// Both arguments are checked for null, but only the tag's id is used in the query; the
		// region does not filter the result.
		if (tagToFetch == null || tagToFetch.name == null) {
			Log.e(tag, "Can't fetch a tag null or a tag with a name null");
			return null;
		}
		if (region == null || region.idRegion == null) {
			Log.e(tag, "Can't fetch a tag with a region null or a region name null");
			return null;
		}

		ArrayList<Item> items = new ArrayList<Item>();
		Cursor cursor = null;
		try {
			// Joins each link row of the tag to its item and sorts by the stored display index, so
			// rows stored with indices 2, 0, 1 come back in the order 0, 1, 2. cursorToNewsItem
			// picks the item columns by name out of the joined row.
			String query = "SELECT * FROM " + DBConstants.TABLE_ITEMS_TAGS + ", " + DBConstants.TABLE_ITEMS + " WHERE " + DBConstants.TABLE_ITEMS_TAGS + "."
					+ DBConstants.COLUMN_ITEMS_TAGS_FK_ID_ITEM + "=" + DBConstants.TABLE_ITEMS + "." + DBConstants.COLUMN_ITEM_ID_ITEM + " AND " + DBConstants.TABLE_ITEMS_TAGS
					+ "." + DBConstants.COLUMN_ITEMS_TAGS_FK_ID_TAG + "= ? ORDER BY " + DBConstants.TABLE_ITEMS_TAGS + "." + DBConstants.COLUMN_ITEMS_TAGS_ITEM_INDEX;
			String[] selectionArgs = new String[] { String.valueOf(tagToFetch.id) };

			cursor = getReadableDatabase().rawQuery(query, selectionArgs);

			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) { // Fetch the first result
					Item itemToAdd = cursorToNewsItem(cursor);
					if (itemToAdd != null) {
						items.add(itemToAdd);
					}
				}
				while (cursor.moveToNext()) { // Add all the others results

					Item itemToAdd = cursorToNewsItem(cursor);
					if (itemToAdd != null)
						items.add(itemToAdd);

				}
			}
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
			FirebaseCrashlytics.getInstance().recordException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return items;
	}

	/**
	 * This method fetch in the DB the specified NewsItem, it succeed only if the NewsItem exist in the database.
	 * 
	 * @param idItem
	 *            the id of the NewsItem to fetch
	 * @return the NewsItem if it was correctly fetched or null if not.
	 */
	public Item fetchItem(String tag, int idItem) {
		// Returns null when no row has the id or when the query throws.
		Item item = null;
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().query(DBConstants.TABLE_ITEMS, // From
																			// table
							null, // Get all the columns
							DBConstants.COLUMN_ITEM_ID_ITEM + "= ?", // Where
							new String[] { String.valueOf(idItem) }, // Args
							null, // Group by -> null no group
							null, // Having -> null no group
							null, // Order by -> null no order
							null); // Limit -> null no limit

			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				item = cursorToNewsItem(cursor);
				Log.d(tag, "Fetched item: " + idItem);
			} else {
				Log.d(tag, "Item with id `" + idItem + "` not found in database");
			}
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
			FirebaseCrashlytics.getInstance().recordException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return item;
	}

	public ArrayList<Item> fetchItems(String tag, String[] idItems) {
		ArrayList<Item> fetched = null;
		Cursor cursor = null;
		if (idItems != null) {
			StringBuilder whereClause = new StringBuilder();
			// Builds one equality test per id, joined by OR. For example, three ids give id=? OR
			// id=? OR id=?, with the ids themselves passed as the arguments.
			for (int i = 0; i < idItems.length; i++) {
				whereClause.append(DBConstants.TABLE_ITEMS);
				whereClause.append(".");
				whereClause.append(DBConstants.COLUMN_ITEM_ID_ITEM);
				whereClause.append("=?");
				if (i < idItems.length - 1) {
					whereClause.append(" OR ");
				}
			}
			fetched = new ArrayList<Item>();
			try {
				cursor = getReadableDatabase().query(DBConstants.TABLE_ITEMS, // From
																				// table
								null, // Get all the columns
								whereClause.toString(), // Where
								idItems, // Args
								null, // Group by -> null no group
								null, // Having -> null no group
								null, // Order by -> null no order
								null); // Limit -> null no limit

				// When nothing matches, fetched stays an empty list; only a null id array returns
				// null.
				if (cursor != null && cursor.getCount() > 0) {
					ArrayList<Item> items = new ArrayList<Item>();
					if (cursor.moveToFirst()) {
						Item item = cursorToNewsItem(cursor);
						if (item != null)
							items.add(item);
					}
					while (cursor.moveToNext()) {
						Item item = cursorToNewsItem(cursor);
						if (item != null)
							items.add(item);
					}
					Log.d(tag, "Fetched items: " + printArray(idItems));
					// Keep the order of the requested ids
					for (String id : idItems) {
						Item item = null;
						for (Item itemToSearch : items) {
							// The requested string is compared with the decimal form of the int
							// id, so an id given as 07 does not match item 7.
							if (id.equalsIgnoreCase("" + itemToSearch.idItem)) {
								item = itemToSearch;
								break;
							}
						}
						if (item != null) {
							fetched.add(item);
						}
					}
				} else {
					Log.d(tag, "Item with ids `" + printArray(idItems) + "` not found in database");
				}
			} catch (Exception e) {
				Log.e(tag, e.getMessage(), e);
				FirebaseCrashlytics.getInstance().recordException(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			Log.e(tag, "Can't fetch a list of item with ids array set to null");
			return null;
		}
		return fetched;
	}

	/*
	 * ItemsDetail
	 */
	public ItemDetails insertOrUpdateItemDetails(String tag, ItemDetails itemToInsert, Item fromItem) {
		if (itemToInsert == null) {
			Log.e(tag, "Cant insert or update an itemDetails null");
			return null;
		}

		// Returns the incoming details, or null when the insert or its related-item links failed
		// or an exception was thrown. fromItem is used only on the update path, where its row is
		// rewritten to point at these details.
		try {
			beginTransaction(tag);
			/** Check if the item need to be inserted or updated */
			ItemDetails itemToCheck = fetchItemDetails(tag, itemToInsert.idItem);
			if (itemToCheck == null) {
				/** Insert a new item */
				long itemInserted = insertItemDetail(tag, itemToInsert, fromItem);
				// A failed insert, including a failed related-item link, leaves the transaction
				// unmarked, so the details row is rolled back too.
				if (itemInserted > -1)
					transactionSuccessful(tag);
				else
					itemToInsert = null;
			} else { // Update the item
				// Equal details commit without any write, so the stored related-item links are not
				// refreshed on this path.
				if (itemToInsert.isEqual(itemToCheck)) {
					transactionSuccessful(tag);
					Log.d(tag, "No need to update item details with id: " + itemToCheck.idItem);
				} else {
					// A failed update leaves the transaction unmarked and rolls it back, but the
					// incoming details are still returned.
					if (!updateItemDetail(tag, itemToInsert, fromItem))
						Log.d(tag, "Could not update item details with id: " + itemToCheck.idItem);
					else {
						transactionSuccessful(tag);
					}
				}

			}
		} catch (Exception e) {
			Log.e(tag, "Exception caught while insertOrUpdateItemDetails: " + e.getCause());
			// Any exception yields null after rollback; one example is a null fromItem reaching
			// newsItemToContentValues during an update.
			itemToInsert = null;
		} finally {
			endTransaction(tag);
		}

		return itemToInsert;
	}

	private long insertItemDetail(String tag, ItemDetails itemToInsert, Item fromItem) {
		// Writes the details row, then replaces its related-item links. A link failure turns the
		// result into -1, so the caller rolls back.
		ContentValues values = itemDetailsToContentValues(itemToInsert);
		long insertId = getWriteableDatabase().insert(DBConstants.TABLE_ITEM_DETAIL, null, values);
		if (insertId != -1) {
			Log.d(tag, "Inserted itemDetails: " + itemToInsert.idItem);
			if (!insertOrUpdateItemsConnexes(tag, itemToInsert))
				insertId = -1;
		} else {
			Log.d(tag, "Could not insert itemDetails: " + itemToInsert.idItem);
		}
		return insertId;
	}

	private boolean updateItemDetail(String tag, ItemDetails itemToUpdate, Item fromItem) {
		ContentValues values = itemDetailsToContentValues(itemToUpdate);
		long insertId = getWriteableDatabase().update(
				DBConstants.TABLE_ITEM_DETAIL,
				values,
				DBConstants.COLUMN_ITEM_DETAIL_ID_ITEM + " = ?",
				new String[] { String.valueOf(itemToUpdate.idItem) });
		if (insertId != -1) {
			Log.d(tag, "Updated itemDetails: " + itemToUpdate.idItem);
			// The item row is rewritten with a foreign key to these details, and the method
			// returns that update's outcome. The related-item links are replaced, but their result
			// is ignored.
			boolean updated = updateItem(tag, fromItem, itemToUpdate);
			insertOrUpdateItemsConnexes(tag, itemToUpdate);
			return updated;
		} else {
			Log.d(tag, "Could not update itemDetails: " + itemToUpdate.idItem);
		}
		return false;
	}

	public ItemDetails fetchItemDetails(String tag, int idItem) {
		ItemDetails item = null;
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().query(DBConstants.TABLE_ITEM_DETAIL, // From
																				// table
							null, // Get all the columns
							DBConstants.COLUMN_ITEM_DETAIL_ID_ITEM + "= ?", // Where
							new String[] { String.valueOf(idItem) }, // Args
							null, // Group by -> null no group
							null, // Having -> null no group
							null, // Order by -> null no order
							null); // Limit -> null no limit

			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				item = cursorToItemDetails(cursor);
				Log.d(tag, "Fetched itemDetails: " + idItem);

				// fetchItemsConnexes returns an empty list rather than null when there are none,
				// so linkedArticles is always replaced here.
				ArrayList<Item> itemsConnexes = fetchItemsConnexes(item);
				if (itemsConnexes != null)
					item.linkedArticles = itemsConnexes;
			} else {
				Log.d(tag, "Item details with id `" + idItem + "` not found in database");
			}
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
			FirebaseCrashlytics.getInstance().recordException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return item;
	}
	
	private void deleteItemDetails(int idItem) {
		// Removes the details row for this id; cleanDatabase calls it after that row's
		// related-item links are gone.
		getWriteableDatabase().delete(
				DBConstants.TABLE_ITEM_DETAIL,
				DBConstants.COLUMN_ITEM_DETAIL_ID_ITEM + " = ?", 
				new String[] { String.valueOf(idItem) });
	}

	private boolean insertOrUpdateItemsConnexes(String tag, ItemDetails itemToInsert) {
		// Stored links are replaced only when the new list is non-empty. A null or empty list
		// leaves the stored links unchanged and counts as success.
		if (itemToInsert.linkedArticles != null && itemToInsert.linkedArticles.size() != 0) {
			deleteItemsConnexes(tag, itemToInsert);
			return insertItemsConnexes(tag, itemToInsert);
		} else {
			return true;
		}
	}

	private boolean insertItemsConnexes(String tag, ItemDetails itemToInsert) {
		boolean isInsertionSuccess = true;
		// Inserts one row per related item and keeps going after a failure. The result is true
		// only if every insert got a row id, so with three items and the second failing, the third
		// is still inserted and false is returned.
		for (Item item : itemToInsert.linkedArticles) {
			ContentValues values = new ContentValues();
			values.put(DBConstants.COLUMN_ITEM_DETAIL_ITEMS_FK_ID_ITEM_DETAIL, itemToInsert.idItem);
			values.put(DBConstants.COLUMN_ITEM_DETAIL_ITEMS_FK_ID_ITEM, item.idItem);
			long insertId = getWriteableDatabase().insert(DBConstants.TABLE_ITEM_DETAIL_ITEMS, null, values);
			isInsertionSuccess = isInsertionSuccess && insertId != -1;
			if (insertId != -1) {
				Log.d(tag, "Added reference l_items_detail_connexe for itemDetails: " + itemToInsert.idItem + ", with item:" + item.idItem);
			} else {
				Log.d(tag, "Could not add reference l_items_detail_connexe for itemDetails: " + itemToInsert.idItem
						+ ", with item:" + item.idItem);
			}
		}
		return isInsertionSuccess;
	}

	private boolean deleteItemsConnexes(String tag, ItemDetails itemDetailsToUpdate) {
		return deleteItemsConnexes(tag, itemDetailsToUpdate.idItem);
	}

	private boolean deleteItemsConnexes(String tag, int idItemDetails) {
		// Removes every link owned by the given details id; deleting zero rows still reports
		// success.
		long rowDeleted = getWriteableDatabase().delete(
				DBConstants.TABLE_ITEM_DETAIL_ITEMS,
				DBConstants.COLUMN_ITEM_DETAIL_ITEMS_FK_ID_ITEM_DETAIL + "= ?",
				new String[] { String.valueOf(idItemDetails) });
		if (rowDeleted != -1) {
			Log.d(tag, "Deleted reference l_items_detail_connexe for itemDetails: " + idItemDetails);
			return true;
		} else {
			Log.d(tag, "Could not remove reference l_items_detail_connexe for itemDetails: " + idItemDetails);
			return false;
		}
	}

	private ArrayList<Item> fetchItemsConnexes(ItemDetails detailsToFetch) {
		Cursor cursor = null;
		// Joins items to the link table on the related item's id and keeps only the links owned by
		// the given details id, so each result row is a related item's own item row.
		String query = "SELECT * FROM " + DBConstants.TABLE_ITEMS + " INNER JOIN " + DBConstants.TABLE_ITEM_DETAIL_ITEMS + " ON " + DBConstants.TABLE_ITEM_DETAIL_ITEMS
				+ "." + DBConstants.COLUMN_ITEM_DETAIL_ITEMS_FK_ID_ITEM + "=" + DBConstants.TABLE_ITEMS + "." + DBConstants.COLUMN_ITEM_ID_ITEM + " WHERE "
				+ DBConstants.TABLE_ITEM_DETAIL_ITEMS + "." + DBConstants.COLUMN_ITEM_DETAIL_ITEMS_FK_ID_ITEM_DETAIL + " LIKE ?";
		String[] selectionArgs = new String[] { String.valueOf(detailsToFetch.idItem) };

		ArrayList<Item> items = new ArrayList<Item>();
		try {
			cursor = getReadableDatabase().rawQuery(query, selectionArgs);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) { // Fetch the first result
					Item item = cursorToNewsItem(cursor);
					if (item != null)
						items.add(item);
				}
				while (cursor.moveToNext()) { // Add all the others results
					Item item = cursorToNewsItem(cursor);
					if (item != null)
						items.add(item);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			FirebaseCrashlytics.getInstance().recordException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return items;
	}

	/*
	 * Converters
	 */
	private static Region cursorToRegion(Cursor cursor) {
		// Reads the current row by column name; the caller must already have positioned the
		// cursor.
		if (cursor == null) {
			return null;
		}
		Region item = new Region();
		item.idRegion = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_REGION_ID_REGION));
		item.name = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_REGION_NAME));
		item.disqusForum = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_REGION_DISQUS_FORUM));
		item.idATInternet = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_REGION_ID_ATINTERNET));
		return item;
	}

	private static Item cursorToNewsItem(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		Item item = null;
		// The stored type string picks the subclass. Only VIDEO reads extra columns, and any
		// constant not listed falls through to a plain Item.
		Item.NewsItemType type = Item.NewsItemType.create(cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_TYPE)));
		switch (type) {
			case LIVE:
				item = new ArticleLive();
				break;
			case VIDEO:
				Video video = new Video();
				video.uiLevel1 = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_UILEVEL1));
				video.uiLevel2 = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_UILEVEL2));
				video.uiLevel3 = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_UILEVEL3));
				video.uiLevel4 = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_UILEVEL4));
				video.uiLevel5 = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_UILEVEL5));
				video.videoName = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_VIDEO_NAME));
				item = video;
				break;
			case EVENT:
				item = new Event();
				break;
			case ARTICLE:
				item = new Article();
				break;
			case EXTERN:
				item = new ArticleExtern();
				break;
			default:
				item = new Item();
				break;
		}
		// The shared columns are filled after the switch, for every subtype.
		item.type = type;
		item.idItem = cursor.getInt(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_ID_ITEM));
		item.title = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_TITLE));
		item.description = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_DESCRIPTION));
		item.urlThumbnail = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_URL_THUMBNAIL));
		item.urlPicto = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_URL_PICTO));
		item.urlRessource = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_URL_RESSOURCE));
		item.mainTag = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_MAIN_TAG));
		item.credits = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_CREDITS));
		item.refCount = cursor.getInt(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_REFCOUNT));
		return item;
	}

	private static ContentValues newsItemToContentValues(Item item, ItemDetails currentItemsDetail) {
		ContentValues values = new ContentValues();
		values.put(DBConstants.COLUMN_ITEM_ID_ITEM, item.idItem);
		values.put(DBConstants.COLUMN_ITEM_TITLE, item.title);
		values.put(DBConstants.COLUMN_ITEM_DESCRIPTION, item.description);
		values.put(DBConstants.COLUMN_ITEM_URL_THUMBNAIL, item.urlThumbnail);
		values.put(DBConstants.COLUMN_ITEM_URL_PICTO, item.urlPicto);
		values.put(DBConstants.COLUMN_ITEM_URL_RESSOURCE, item.urlRessource);
		values.put(DBConstants.COLUMN_ITEM_MAIN_TAG, item.mainTag);
		values.put(DBConstants.COLUMN_ITEM_CREDITS, item.credits);
		// The type is stored as the enum's toString, which cursorToNewsItem turns back into a type
		// through NewsItemType.create.
		String itemType = item.type.toString();
		values.put(DBConstants.COLUMN_ITEM_TYPE, itemType);
		values.put(DBConstants.COLUMN_ITEM_REFCOUNT, item.refCount);
		// The details foreign key is written only when details are given, so plain item updates
		// leave it unchanged.
		if (currentItemsDetail != null) {
			values.put(DBConstants.COLUMN_ITEM_FK_ITEM_DETAIL, currentItemsDetail.idItem);
		}
		// Video-only columns are written only for Video instances. Other types leave them unset on
		// insert and unchanged on update.
		if (item instanceof Video) {
			Video videoItem = (Video) item;
			values.put(DBConstants.COLUMN_ITEM_UILEVEL1, videoItem.uiLevel1);
			values.put(DBConstants.COLUMN_ITEM_UILEVEL2, videoItem.uiLevel2);
			values.put(DBConstants.COLUMN_ITEM_UILEVEL3, videoItem.uiLevel3);
			values.put(DBConstants.COLUMN_ITEM_UILEVEL4, videoItem.uiLevel4);
			values.put(DBConstants.COLUMN_ITEM_UILEVEL5, videoItem.uiLevel5);
			values.put(DBConstants.COLUMN_ITEM_VIDEO_NAME, videoItem.videoName);
		}
		return values;
	}

	private static Tag cursorToTag(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		Tag item = new Tag();
		item.id = cursor.getInt(cursor.getColumnIndex(DBConstants.COLUMN_TAG_ID_TAG));
		item.name = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_TAG_NAME));
		item.url = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_TAG_URL));
		// tagToContenValues stores these flags as 1 or 0, and any other stored value reads as
		// false.
		item.isTopic = cursor.getInt(cursor.getColumnIndex(DBConstants.COLUMN_TAG_IS_TOPIC)) == 1;
		item.isEvent = cursor.getInt(cursor.getColumnIndex(DBConstants.COLUMN_TAG_IS_EVENT)) == 1;
		item.isDisplayed = cursor.getInt(cursor.getColumnIndex(DBConstants.COLUMN_TAG_IS_DISPLAYED)) == 1;
		item.refCount = cursor.getInt(cursor.getColumnIndex(DBConstants.COLUMN_TAG_REFCOUNT));
		item.idRegion = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_TAG_FK_ID_REGION));
		return item;
	}

	private static ContentValues tagToContenValues(Tag tag, Region region) {
		ContentValues values = new ContentValues();
		values.put(DBConstants.COLUMN_TAG_NAME, tag.name);
		values.put(DBConstants.COLUMN_TAG_URL, tag.url);
		values.put(DBConstants.COLUMN_TAG_IS_TOPIC, tag.isTopic ? 1 : 0);
		values.put(DBConstants.COLUMN_TAG_IS_EVENT, tag.isEvent ? 1 : 0);
		values.put(DBConstants.COLUMN_TAG_IS_DISPLAYED, tag.isDisplayed ? 1 : 0);
		values.put(DBConstants.COLUMN_TAG_REFCOUNT, tag.refCount);
		// The region foreign key comes from the region argument, not from the tag's own idRegion.
		values.put(DBConstants.COLUMN_TAG_FK_ID_REGION, region.idRegion);
		return values;
	}

	private static ItemDetails cursorToItemDetails(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		ItemDetails item = new ItemDetails();
		item.idItem = cursor.getInt(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_DETAIL_ID_ITEM));
		item.title = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_DETAIL_TITLE));
		item.shortTitle = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_DETAIL_SHORT_TITLE));
		item.body = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_DETAIL_BODY));
		item.author = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_DETAIL_AUTHOR));
		item.idDisqus = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_DETAIL_ID_DISQUS));
		item.imageUrl = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_DETAIL_URL_IMAGE));
		item.imageCaption = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_DETAIL_CAPTION_IMAGE));
		item.imageCopyright = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_DETAIL_COPYRIGHT_IMAGE));
		item.mainTag = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_DETAIL_MAIN_TAG));
		item.urlMainTag = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_DETAIL_URL_MAIN_TAG));
		// Read as true only for 1; itemDetailsToContentValues stores the boolean directly, and
		// Android's SQLite binding writes it as 1 or 0.
		item.isMainTagEvent = cursor.getInt(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_DETAIL_IS_MAIN_TAG_EVENT)) == 1;
		item.urlPartage = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_DETAIL_URL_PARTAGE));
		item.publicationDate = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_DETAIL_PUBLICATION_DATE));
		item.modificationDate = cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_ITEM_DETAIL_MODIFICATION_DATE));
		return item;
	}

	private static ContentValues itemDetailsToContentValues(ItemDetails itemToInsert) {
		ContentValues values = new ContentValues();
		values.put(DBConstants.COLUMN_ITEM_DETAIL_ID_ITEM, itemToInsert.idItem);
		values.put(DBConstants.COLUMN_ITEM_DETAIL_TITLE, itemToInsert.title);
		values.put(DBConstants.COLUMN_ITEM_DETAIL_SHORT_TITLE, itemToInsert.shortTitle);
		values.put(DBConstants.COLUMN_ITEM_DETAIL_BODY, itemToInsert.body);
		values.put(DBConstants.COLUMN_ITEM_DETAIL_AUTHOR, itemToInsert.author);
		values.put(DBConstants.COLUMN_ITEM_DETAIL_ID_DISQUS, itemToInsert.idDisqus);
		values.put(DBConstants.COLUMN_ITEM_DETAIL_URL_IMAGE, itemToInsert.imageUrl);
		values.put(DBConstants.COLUMN_ITEM_DETAIL_CAPTION_IMAGE, itemToInsert.imageCaption);
		values.put(DBConstants.COLUMN_ITEM_DETAIL_COPYRIGHT_IMAGE, itemToInsert.imageCopyright);
		values.put(DBConstants.COLUMN_ITEM_DETAIL_MAIN_TAG, itemToInsert.mainTag);
		values.put(DBConstants.COLUMN_ITEM_DETAIL_URL_MAIN_TAG, itemToInsert.urlMainTag);
		values.put(DBConstants.COLUMN_ITEM_DETAIL_IS_MAIN_TAG_EVENT, itemToInsert.isMainTagEvent);
		values.put(DBConstants.COLUMN_ITEM_DETAIL_URL_PARTAGE, itemToInsert.urlPartage);
		values.put(DBConstants.COLUMN_ITEM_DETAIL_PUBLICATION_DATE, itemToInsert.publicationDate);
		values.put(DBConstants.COLUMN_ITEM_DETAIL_MODIFICATION_DATE, itemToInsert.modificationDate);
		return values;
	}

	@SuppressWarnings("unused")
	private static String buildWhereClause(ItemDetails itemDetails) {
		ArrayList<Item> items = itemDetails.linkedArticles;
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			builder.append(DBConstants.TABLE_ITEM_DETAIL_ITEMS);
			builder.append(".");
			builder.append(DBConstants.COLUMN_ITEM_DETAIL_ITEMS_FK_ID_ITEM);
			builder.append(" = ?");
			if (i < items.size())
				builder.append(" AND ");
		}
		return builder.toString();
	}

	@SuppressWarnings("unused")
	private static String[] buildIdItemStringArray(ItemDetails itemDetails) {
		ArrayList<Item> items = itemDetails.linkedArticles;
		String[] ids = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			ids[i] = String.valueOf(items.get(i).idItem);
		}
		return ids;
	}

	private static String printArray(String[] array) {
		// Joins the values for logging, each followed by a comma and a space, so 4 and 9 become
		// "4, 9, " with a trailing separator.
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			builder.append(array[i]);
			builder.append(", ");
		}
		return builder.toString();
	}

	/**
	 * This method fetch, in the database, all the items having no reference in the <code>l_items_tags</code> table. For each of them, the links in
	 * <code>l_items_detail_connexe</code> and the item details are deleted, then the items themselves are removed by batches of 200.
	 */
	public void cleanDatabase() {
		Log.d(TAG_DATABASE_CLEAN_TAGS, "cleanDatabase. STARTED");
		// The left outer join keeps every item, and items with no l_items_tags row get nulls on
		// the link side, so IS NULL selects exactly the items that no tag refers to.
		String selectQuery = "SELECT * FROM " + DBConstants.TABLE_ITEMS + " LEFT OUTER JOIN  " + DBConstants.TABLE_ITEMS_TAGS + " ON " + DBConstants.TABLE_ITEMS + "."
				+ DBConstants.COLUMN_ITEM_ID_ITEM + " = " + DBConstants.TABLE_ITEMS_TAGS + "." + DBConstants.COLUMN_ITEMS_TAGS_FK_ID_ITEM + " WHERE "
				+ DBConstants.TABLE_ITEMS_TAGS + "." + DBConstants.COLUMN_ITEMS_TAGS_FK_ID_ITEM + " IS NULL";
		Cursor cursor = null;
		try {
			// One transaction covers reading the orphans and every delete. An exception anywhere
			// skips transactionSuccessful, and the finally block rolls everything back.
			beginTransaction(TAG_DATABASE_CLEAN);
			cursor = getReadableDatabase().rawQuery(selectQuery, null);
			if (cursor != null && cursor.getCount() > 0) {
				ArrayList<Item> itemsToDelete = new ArrayList<Item>();
				if (cursor.moveToFirst()) {
					Item item = cursorToNewsItem(cursor);
					if (item != null)
						itemsToDelete.add(item);
				}
				while (cursor.moveToNext()) {
					Item item = cursorToNewsItem(cursor);
					if (item != null)
						itemsToDelete.add(item);
				}
				Log.d(TAG_DATABASE_CLEAN_TAGS, "cleanDatabase. Deleting itemDetails. STARTED");
				ArrayList<String> idToRemove = new ArrayList<String>();
				for (Item item : itemsToDelete) {
					Log.d(TAG_DATABASE_CLEAN_TAGS, "cleanDatabase. Removing itemDetails: " + item.idItem + " itemConnexes. STARTED");
					// Only links owned by the orphan's details are removed; links where the orphan
					// is the related item of another details row are not touched here.
					deleteItemsConnexes(TAG_DATABASE_CLEAN, item.idItem); // Delete the references of the item in l_items_detail_connexe
					Log.d(TAG_DATABASE_CLEAN_TAGS, "cleanDatabase. Removing itemDetails: " + item.idItem + " itemConnexes. FINISHED");
					Log.d(TAG_DATABASE_CLEAN_TAGS, "cleanDatabase. Removing itemDetails: " + item.idItem + " entry. STARTED");
					deleteItemDetails(item.idItem);
					Log.d(TAG_DATABASE_CLEAN_TAGS, "cleanDatabase. Removing itemDetails: " + item.idItem + " entry. FINISHED");
					idToRemove.add("" + item.idItem);
				}

				// Ceiling division: 450 ids give (450 + 199) / 200 = 3 batches, and 200 ids give
				// 1.
				int numberOfBatchs = (idToRemove.size() + 199) / 200;
				// prevMax and max bound the current batch as a half-open range, and max is capped
				// at the list size for short lists.
				int prevMax = 0, max = 200;
				if (200 >= idToRemove.size())
					max = idToRemove.size();

				int i = 0;
				// For 450 ids the loop deletes the ranges 0 to 200, 200 to 400 and 400 to 450.
				// Each batch is non-empty, so buildDeleteItemsQuery always gets a WHERE clause
				// from here.
				for (i = 0; i < numberOfBatchs; i++) {
					// subList is a view of the list, so it is copied before being passed on.
					ArrayList<String> batch = new ArrayList<String>(idToRemove.subList(prevMax, max));
					String query = buildDeleteItemsQuery(TAG_DATABASE_CLEAN, batch); // Delete the items in t_items
					getWriteableDatabase().execSQL(query);

					int nextMax = max + 200;
					if (nextMax >= idToRemove.size())
						nextMax = idToRemove.size();
					prevMax = max;
					max = nextMax;
				}

				Log.d(TAG_DATABASE_CLEAN_TAGS, "cleanDatabase. Deleting itemDetails. FINISHED");
				// Marked successful only after every batch has run. With no orphans nothing is
				// written and the transaction simply ends.
				transactionSuccessful(TAG_DATABASE_CLEAN);
			} else {
				Log.d(TAG_DATABASE_CLEAN_TAGS, "cleanDatabase. No items needs to be removed... skipping this step");
			}
			Log.d(TAG_DATABASE_CLEAN_TAGS, "cleanDatabase. FINISHED");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			FirebaseCrashlytics.getInstance().recordException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			endTransaction(TAG_DATABASE_CLEAN);
		}
	}

	private static String buildDeleteItemsQuery(String tag, ArrayList<String> ids) {
		Log.d(tag, "Building buildDeleteItemsQuery query. STARTED");

		String deleteQuery = "DELETE FROM " + DBConstants.TABLE_ITEMS;

		// The ids are concatenated into the SQL unquoted, so they must be numeric strings. A null
		// or empty list gives a DELETE with no WHERE, which removes every item. For example, 12
		// and 40 give DELETE FROM the items table WHERE id LIKE 12 OR id LIKE 40.
		if (ids != null && ids.size() != 0) {
			StringBuilder stringBuilder = new StringBuilder(deleteQuery);
			stringBuilder.append(" WHERE ");
			for (int i = 0; i < ids.size(); i++) {
				String idToDelete = ids.get(i);
				stringBuilder.append(DBConstants.COLUMN_ITEM_ID_ITEM);
				stringBuilder.append(" LIKE ");
				stringBuilder.append(idToDelete);
				if (i != ids.size() - 1)
					stringBuilder.append(" OR ");
			}
			deleteQuery = stringBuilder.toString();
		}
		Log.d(tag, "Building buildDeleteItemsQuery query. Computed QUERY:\n" + deleteQuery);
		Log.d(tag, "Building buildDeleteItemsQuery query. FINSHED");
		return deleteQuery;
	}

	/**
	 * This method fetch, in the t_tags table, the tags of the region that are not in the given list and deletes the references to them in the l_items_tags table.
	 * Then it deletes all the rows of the region in the t_tags table whose id is not in the given list.
	 * 
	 * @param allTags the tags to keep
	 * @param region the region whose tags are cleaned
	 */
	public void deleteAllTagsExcept(ArrayList<Tag> allTags, Region region) {
		Log.d(TAG_DATABASE_CLEAN_TAGS, "deleteAllTagsExcept. STARTED");
		// The select finds the region's tags whose ids are not in allTags. If there are none, both
		// the link deletes and the tag-table delete below are skipped.
		String selectAllTagsExceptQuery = buildSelectAllTagsExceptQuery(TAG_DATABASE_CLEAN_TAGS, region, allTags);
		Cursor cursor = null;
		try {
			beginTransaction(TAG_DATABASE_CLEAN_TAGS);
			cursor = getReadableDatabase().rawQuery(selectAllTagsExceptQuery, null);
			if (cursor != null && cursor.getCount() > 0) {
				ArrayList<Tag> tagsToDelete = new ArrayList<Tag>();
				if (cursor.moveToFirst()) {
					// Each row becomes a Tag, and only its id and name are used below.
					Tag item = cursorToTag(cursor);
					tagsToDelete.add(item);
				}
				while (cursor.moveToNext()) {
					Tag item = cursorToTag(cursor);
					tagsToDelete.add(item);
				}
				Log.d(TAG_DATABASE_CLEAN_TAGS, "Removing tags reference from l_items_tags. STARTED");
				for (Tag tagToDelete : tagsToDelete) {
					Log.d(TAG_DATABASE_CLEAN_TAGS, "Removing tag: " + tagToDelete.name + " reference from l_items_tags. STARTED");
					String whereClause = DBConstants.COLUMN_ITEMS_TAGS_FK_ID_TAG + " = ?";
					String[] selectionArgs = new String[] { String.valueOf(tagToDelete.id) };
					// Links to the tag being removed are deleted first, so no l_items_tags row
					// keeps pointing at a deleted tag. The items themselves stay until
					// cleanDatabase finds them unlinked.
					int deletedReferences = getWriteableDatabase().delete(DBConstants.TABLE_ITEMS_TAGS, whereClause, selectionArgs);// Delete the references to the tag
					Log.d(TAG_DATABASE_CLEAN_TAGS, "Removed " + deletedReferences + " references for tag: " + tagToDelete.name);
					Log.d(TAG_DATABASE_CLEAN_TAGS, "Removing tag: " + tagToDelete.name + " reference from l_items_tags. FINISHED");
				}
				Log.d(TAG_DATABASE_CLEAN_TAGS, "Removing tags reference from l_items_tags. FINISHED");
				Log.d(TAG_DATABASE_CLEAN_TAGS, "Removing tags from t_tags. STARTED");
				String whereClause = DBConstants.COLUMN_TAG_FK_ID_REGION + " = ?";
				StringBuilder whereBuilder = new StringBuilder(whereClause);
				// A null entry in allTags adds no placeholder, and the arguments loop below skips
				// nulls too, which keeps the clause and the arguments aligned.
				for (int i = 0; i < allTags.size(); i++) {
					Tag tagToKeep = allTags.get(i);
					if (tagToKeep == null)
						continue;
					whereBuilder.append(" AND ");
					whereBuilder.append(DBConstants.COLUMN_TAG_ID_TAG);
					whereBuilder.append(" NOT LIKE ");
					whereBuilder.append("?");
				}
				whereClause = whereBuilder.toString();
				// The array is sized for every entry and then trimmed to what was filled. For
				// example, region r with allTags holding ids 5, null and 8 gives region = ? AND id
				// NOT LIKE ? AND id NOT LIKE ? with arguments r, 5, 8, trimmed from four slots to
				// three.
				String[] selectionArgs = new String[allTags.size() + 1];
				selectionArgs[0] = String.valueOf(region.idRegion);
				int j = 1;
				for (Tag tag : allTags) {
					if (tag == null)
						continue;
					selectionArgs[j] = String.valueOf(tag.id);
					j++;
				}
				selectionArgs = Arrays.copyOf(selectionArgs, j);
				// This delete repeats the select's filter with bound arguments, so it removes the
				// same tags whose links were just deleted within this transaction.
				int deleted = getWriteableDatabase().delete(DBConstants.TABLE_TAGS, whereClause, selectionArgs);
				Log.d(TAG_DATABASE_CLEAN_TAGS, "Removed " + deleted + " tag. FINISHED");
				Log.d(TAG_DATABASE_CLEAN_TAGS, "Removing tags from t_tags. FINISHED");

				transactionSuccessful(TAG_DATABASE_CLEAN_TAGS);
			} else {
				Log.d(TAG_DATABASE_CLEAN_TAGS, "deleteAllTagsExcept. No tags needs to be removed... skipping this step");
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			FirebaseCrashlytics.getInstance().recordException(e);
		} finally {
			// The finish log and endTransaction run on every path, and endTransaction commits only
			// if transactionSuccessful was reached.
			Log.d(TAG_DATABASE_CLEAN_TAGS, "deleteAllTagsExcept. FINISHED");
			endTransaction(TAG_DATABASE_CLEAN_TAGS);
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@SuppressWarnings("unused")
	private static String buildDeleteAllTagsExceptQuery(String tag, Region region, ArrayList<Tag> idsToKeep) {
		Log.d(tag, "Building buildDeleteAllTagsExcept query. STARTED");

		String deleteAllTagsExceptQuery = "DELETE FROM " + DBConstants.TABLE_TAGS + " WHERE " + DBConstants.COLUMN_TAG_FK_ID_REGION + " LIKE '" + region.idRegion + "'";

		if (idsToKeep != null && idsToKeep.size() != 0) {
			StringBuilder stringBuilder = new StringBuilder(deleteAllTagsExceptQuery);
			stringBuilder.append(" AND ");
			for (int i = 0; i < idsToKeep.size(); i++) {
				Tag tagToKeep = idsToKeep.get(i);
				if (tagToKeep == null)
					continue;
				stringBuilder.append(DBConstants.COLUMN_TAG_ID_TAG);
				stringBuilder.append(" NOT LIKE ");
				stringBuilder.append(tagToKeep.id);
				if (i != idsToKeep.size() - 1)
					stringBuilder.append(" AND ");
			}
			deleteAllTagsExceptQuery = stringBuilder.toString();
		}
		Log.d(tag, "Building buildDeleteAllTagsExcept query. Computed QUERY:\n" + deleteAllTagsExceptQuery);
		Log.d(tag, "Building buildDeleteAllTagsExcept query. FINISHED");
		return deleteAllTagsExceptQuery;
	}

	private static String buildSelectAllTagsExceptQuery(String tag, Region region, ArrayList<Tag> idsToKeep) {
		Log.d(tag, "Building buildSelectAllTagsExcept query. STARTED");

		// The region id is quoted and escaped by DatabaseUtils.sqlEscapeString, while tag ids are
		// ints appended directly. For example, region r with ids 5 and 8 gives WHERE region LIKE
		// 'r' AND id NOT LIKE 5 AND id NOT LIKE 8.
		String selectAllTagsExceptQuery = "SELECT * FROM " + DBConstants.TABLE_TAGS + " WHERE " + DBConstants.COLUMN_TAG_FK_ID_REGION + " LIKE "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(region.idRegion));

		if (idsToKeep != null && idsToKeep.size() != 0) {
			StringBuilder stringBuilder = new StringBuilder(selectAllTagsExceptQuery);
			for (int i = 0; i < idsToKeep.size(); i++) {
				Tag tagToKeep = idsToKeep.get(i);
				// Null entries add nothing, so the clause stays well formed.
				if (tagToKeep == null)
					continue;
				stringBuilder.append(" AND ");
				stringBuilder.append(DBConstants.COLUMN_TAG_ID_TAG);
				stringBuilder.append(" NOT LIKE ");
				stringBuilder.append(tagToKeep.id);
			}
			selectAllTagsExceptQuery = stringBuilder.toString();
		}
		Log.d(tag, "Building buildSelectAllTagsExcept query. Computed QUERY:\n" + selectAllTagsExceptQuery);
		Log.d(tag, "Building buildSelectAllTagsExcept query. FINISHED");
		return selectAllTagsExceptQuery;
	}

	/**
	 * This method updates the references in l_items_tags table: all the references of the given tag to items that are not in the given list are removed.
	 * 
	 * @param tagToUpdateRef the tag whose references are updated
	 * @param region the region of the tag
	 * @param preservedItems the items whose references are kept
	 */
	public void updateTagItemsReferences(Tag tagToUpdateRef, Region region, ArrayList<Item> preservedItems) {
		Log.d(TAG_DATABASE_CLEAN_ITEMS, "updateTagItemsReferences. STARTED");
		// The transaction opens before the try and there is no catch, so any exception rolls back
		// in the finally block and then propagates to the caller.
		beginTransaction(TAG_DATABASE_CLEAN_ITEMS);
		try {
			String whereClause = DBConstants.COLUMN_ITEMS_TAGS_FK_ID_TAG + " = ?";
			StringBuilder whereBuilder = new StringBuilder(whereClause);
			// preservedItems must not be null, because the loop below reads its size whatever this
			// check finds. An empty list leaves only the tag test, so every link of the tag is
			// deleted.
			if (preservedItems != null && preservedItems.size() > 0)
				whereBuilder.append(" AND ");
			// Entries must be non-null as well, since the arguments loop reads idItem from each
			// one.
			for (int i = 0; i < preservedItems.size(); i++) {
				Item itemToKeep = preservedItems.get(i);
				if (itemToKeep == null)
					continue;
				whereBuilder.append(DBConstants.COLUMN_ITEMS_TAGS_FK_ID_ITEM);
				whereBuilder.append(" NOT LIKE ");
				whereBuilder.append("?");
				if (i != preservedItems.size() - 1)
					whereBuilder.append(" AND ");
			}
			whereClause = whereBuilder.toString();
			// For example, tag 4 with kept items 10 and 11 gives tag = ? AND item NOT LIKE ? AND
			// item NOT LIKE ? with the arguments 4, 10, 11.
			String[] selectionArgs = new String[preservedItems.size() + 1];
			selectionArgs[0] = String.valueOf(tagToUpdateRef.id);
			Iterator<Item> iterator = preservedItems.iterator();
			int i = 1;
			while (iterator.hasNext()) {
				selectionArgs[i] = String.valueOf(iterator.next().idItem);
				i++;
			}
			getWriteableDatabase().delete(DBConstants.TABLE_ITEMS_TAGS, whereClause, selectionArgs);
			transactionSuccessful(TAG_DATABASE_CLEAN_ITEMS);
		} finally {
			endTransaction(TAG_DATABASE_CLEAN_ITEMS);
		}
		Log.d(TAG_DATABASE_CLEAN_ITEMS, "updateTagItemsReferences. FINISHED");
	}

	@SuppressWarnings("unused")
	private static String buildUpdateTagItemsReferencesQuery(String tag, Tag tagToUpdate, ArrayList<Item> idsToKeep) {
		Log.d(tag, "Building buildUpdateTagItemsReferences query. STARTED");

		String updateTagItemsReferencesQuery = "DELETE FROM " + DBConstants.TABLE_ITEMS_TAGS + " WHERE " + DBConstants.COLUMN_ITEMS_TAGS_FK_ID_TAG + " = " + tagToUpdate.id;

		if (idsToKeep != null && idsToKeep.size() != 0) {
			StringBuilder stringBuilder = new StringBuilder(updateTagItemsReferencesQuery);
			stringBuilder.append(" AND ");
			for (int i = 0; i < idsToKeep.size(); i++) {
				Item itemToKeep = idsToKeep.get(i);
				if (itemToKeep == null)
					continue;
				stringBuilder.append(DBConstants.COLUMN_ITEMS_TAGS_FK_ID_ITEM);
				stringBuilder.append(" NOT LIKE ");
				stringBuilder.append(itemToKeep.idItem);
				if (i != idsToKeep.size() - 1)
					stringBuilder.append(" AND ");
			}
			updateTagItemsReferencesQuery = stringBuilder.toString();
		}
		Log.d(tag, "Building buildUpdateTagItemsReferences query. Computed QUERY:\n" + updateTagItemsReferencesQuery);
		Log.d(tag, "Building buildUpdateTagItemsReferences query. FINISHED");
		return updateTagItemsReferencesQuery;
	}

}
