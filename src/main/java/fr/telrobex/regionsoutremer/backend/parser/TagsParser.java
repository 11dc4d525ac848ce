/*
 * Builds a ListTag from a JSON object whose keys are either region identifiers, looked up through
 * DBManager for the given ile, or the shared topics key. Region keys become a TagRegion holding
 * one Tag per array element, flagged false. Topics become Tag objects flagged true, copied for
 * each region. A new ListTag replaces the previous one on every call, and getListTag returns null
 * until parseJSON has run.
 */
package fr.telrobex.regionsoutremer.backend.parser;

import android.util.Log;

import fr.telrobex.regionsoutremer.backend.DBManager;
import fr.telrobex.regionsoutremer.backend.model.ListTag;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;
import fr.telrobex.regionsoutremer.backend.model.TagRegion;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagsParser implements FranceBaseParser {
    private static final String TAG = "TagsParser";
    private static String TOPICS = "topics";

    private Region topicRegion = null;
    private ListTag listTag = null;

    public TagsParser() {
        topicRegion = null;
    }

    @Override
    public void parseJSON(String ile, String string) throws JSONException {
        JSONObject res = new JSONObject(string);
        listTag = new ListTag();

        Iterator<?> keys = res.keys();
        while (keys.hasNext()) {
            String iterKey = (String) keys.next();
            Region region = DBManager.getInstance().fetchRegion(ile, iterKey);
            // topics is treated as shared only when no region is found under that name; any other
            // key goes to the region branch, where region may be null.
            if (region == null && iterKey.equalsIgnoreCase(TOPICS)) {
                // Topics are shared: each one is duplicated for every known region
                ArrayList<Region> regions = DBManager.getInstance().fetchRegions();
                Log.d(ile, "Processing topics. Started");
                JSONArray arrayTopic = res.getJSONArray(TOPICS);
                for (int i = 0; i < arrayTopic.length(); i++) {
                    JSONObject currentObject = arrayTopic.getJSONObject(i);
                    for (Region currentRegion : regions) {
                        // Regions form the inner loop, so 3 topics across 4 regions add 12 Tags,
                        // grouped topic by topic.
                        Tag topic = new Tag(ile, currentObject, currentRegion, true);
                        listTag.topics.add(topic);
                    }
                }
                Log.d(ile, "Processing topics. Finished");
            } else {
                TagRegion tagRegion = new TagRegion(iterKey);
                JSONArray arrayTag = res.getJSONArray(iterKey);
                for (int i = 0; i < arrayTag.length(); i++) {
                    JSONObject currentObject = arrayTag.getJSONObject(i);
                    Tag tag = new Tag(ile, currentObject, region, false);
                    tagRegion.tags.add(tag);
                }
                listTag.tags.add(tagRegion);
            }
        }
    }

    public ListTag getListTag() {
        return listTag;
    }
}
