/*
 * Splits a JSON object into one featured item and a set of named categories. The key matching mea
 * case-insensitively holds a single object that becomes the Newscast returned by getNewscastMEA.
 * Every other key holds an array, and each element becomes a Newscast appended to a
 * NewscastCategory named after that key. Both paths read the same fields and the same optional
 * taggage block. Categories accumulate in castsCategory, which each call clears.
 */
package fr.telrobex.regionsoutremer.backend.parser;

import fr.telrobex.regionsoutremer.backend.model.Newscast;
import fr.telrobex.regionsoutremer.backend.model.NewscastCategory;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewscastParser implements FranceBaseParser {
    private static String TITRE_KEY = "titre";
    private static String DATE_KEY = "date";
    private static String URL_SHARE_KEY = "url_share";
    private static String URL_IMAGE_KEY = "url_image";
    private static String URL_VIDEO_KEY = "url_video";
    private static String ID_SI_VIDEO_KEY = "id_sivideo";
    private static String MEA_KEY = "mea";
    private static String TAGGAGE = "taggage";
    private static String UILEVEL1 = "UILevel1";
    private static String UILEVEL2 = "UILevel2";
    private static String UILEVEL3 = "UILevel3";
    private static String UILEVEL4 = "UILevel4";
    private static String UILEVEL5 = "UILevel5";
    private static String VIDEO_NAME = "VideoName";

    private ArrayList<NewscastCategory> castsCategory = new ArrayList<>();
    /**
     * Reassigned with a fresh category for each non-mea key, so its value after parsing is simply
     * the last category built.
     */
    private NewscastCategory currentCategory = new NewscastCategory();
    /**
     * Only set when a mea key is seen; castsCategory is cleared on each call but this field is
     * not, so a payload without mea leaves the previous item in place.
     */
    private Newscast mea = null;


    @Override
    public void parseJSON(String ile, String string) throws JSONException {
        JSONObject res = new JSONObject(string);
        castsCategory.clear();

        Iterator<?> keys = res.keys();
        while (keys.hasNext()) {
            String iterKey = (String) keys.next();
            if (iterKey.equalsIgnoreCase(MEA_KEY)) {
                // Looked up under the lowercase constant rather than iterKey, so the object is
                // found only when the key is spelled exactly mea.
                JSONObject currentObject = res.getJSONObject(MEA_KEY);
                Newscast newscast = new Newscast();
                newscast.titre = currentObject.getString(TITRE_KEY);
                newscast.date = currentObject.getString(DATE_KEY);
                newscast.urlImage = currentObject.getString(URL_IMAGE_KEY);
                // The mea item does not read url_share, unlike category items.
                newscast.urlVideo = currentObject.getString(URL_VIDEO_KEY);
                newscast.idSiVideo = currentObject.getString(ID_SI_VIDEO_KEY);
                // taggage is optional and may be JSON null; when it is an object, all six of its
                // keys are required.
                if (currentObject.has(TAGGAGE) && !currentObject.isNull(TAGGAGE)) {
                    JSONObject tagginasse = currentObject.getJSONObject(TAGGAGE);
                    newscast.uiLevel1 = tagginasse.getString(UILEVEL1);
                    newscast.uiLevel2 = tagginasse.getString(UILEVEL2);
                    newscast.uiLevel3 = tagginasse.getString(UILEVEL3);
                    newscast.uiLevel4 = tagginasse.getString(UILEVEL4);
                    newscast.uiLevel5 = tagginasse.getString(UILEVEL5);
                    newscast.videoName = tagginasse.getString(VIDEO_NAME);
                }
                mea = newscast;
            } else {
                currentCategory = new NewscastCategory();
                currentCategory.name = iterKey;
                // Each element of the array is one newscast; an empty array yields a category with
                // no items, still added to castsCategory.
                JSONArray arrayCategory = res.getJSONArray(iterKey);
                for (int i = 0; i < arrayCategory.length(); i++) {
                    JSONObject currentObject = arrayCategory.getJSONObject(i);
                    Newscast newscast = new Newscast();
                    newscast.titre = currentObject.getString(TITRE_KEY);
                    newscast.date = currentObject.getString(DATE_KEY);
                    newscast.urlImage = currentObject.getString(URL_IMAGE_KEY);
                    newscast.urlVideo = currentObject.getString(URL_VIDEO_KEY);
                    newscast.urlShare = currentObject.getString(URL_SHARE_KEY);
                    newscast.idSiVideo = currentObject.getString(ID_SI_VIDEO_KEY);
                    if (currentObject.has(TAGGAGE) && !currentObject.isNull(TAGGAGE)) {
                        JSONObject tagginasse = currentObject.getJSONObject(TAGGAGE);
                        newscast.uiLevel1 = tagginasse.getString(UILEVEL1);
                        newscast.uiLevel2 = tagginasse.getString(UILEVEL2);
                        newscast.uiLevel3 = tagginasse.getString(UILEVEL3);
                        newscast.uiLevel4 = tagginasse.getString(UILEVEL4);
                        newscast.uiLevel5 = tagginasse.getString(UILEVEL5);
                        newscast.videoName = tagginasse.getString(VIDEO_NAME);
                    }
                    currentCategory.newscasts.add(newscast);
                }
                castsCategory.add(currentCategory);
            }
        }
    }

    public ArrayList<NewscastCategory> getNewscastsCategory() {
        return castsCategory;
    }

    public Newscast getNewscastMEA() {
        return mea;
    }
}
