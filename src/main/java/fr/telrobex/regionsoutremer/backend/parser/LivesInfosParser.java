/*
 * Turns a JSON object whose keys name live channels into LiveInfo entries, one per key, each with
 * optional video and audio descriptions. parseJSON rebuilds the list in livesInfos and
 * getLivesInfos hands back that same list, so an earlier call's results are replaced, not merged.
 */
package fr.telrobex.regionsoutremer.backend.parser;

import fr.telrobex.regionsoutremer.backend.model.LiveInfo;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LivesInfosParser implements FranceBaseParser {
    private static String AUDIO_DESCRIPTION = "audio_description";
    private static String VIDEO_DESCRIPTION = "video_description";


    private ArrayList<LiveInfo> livesInfos = new ArrayList<>();


    @Override
    public void parseJSON(String ile, String string) throws JSONException {
        JSONObject res = new JSONObject(string);
        // Cleared before parsing; if getJSONObject throws on a later key, the list keeps only the
        // entries added before the failure.
        livesInfos.clear();
        Iterator<?> keys = res.keys();
        while (keys.hasNext()) {
            String iterKey = (String) keys.next();
            JSONObject currentObject = res.getJSONObject(iterKey);
            String videoDescription = null;
            // Either description may be absent; it then reaches LiveInfo as null rather than
            // raising JSONException.
            if (currentObject.has(VIDEO_DESCRIPTION)) {
                videoDescription = currentObject.getString(VIDEO_DESCRIPTION);
            }
            String audioDescription = null;
            if (currentObject.has(AUDIO_DESCRIPTION)) {
                audioDescription = currentObject.getString(AUDIO_DESCRIPTION);
            }
            LiveInfo liveInfo = new LiveInfo(iterKey, videoDescription, audioDescription);
            livesInfos.add(liveInfo);
        }
    }

    public ArrayList<LiveInfo> getLivesInfos() {
        return livesInfos;
    }
}
