/*
 * Sends AT Internet analytics hits through the application's default tracker from one lazily
 * created shared instance. Page views start from a Tag and Region: the tag name is mapped to a
 * "::"-separated chapter path, which sendATInternetTag splits into up to four segments and sends
 * as a screen whose level 2 is the region's numeric id. The click methods send fixed gestures
 * whose level 2 is always the no-region id. Every method casts the given Context to
 * FranceMasterApplication, so callers must pass the application object itself.
 */
package fr.telrobex.regionsoutremer.ui.utils.stats;

import android.content.Context;
import android.util.Log;

import com.atinternet.tracker.CustomVar;
import com.atinternet.tracker.Tracker;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.backend.ObjectStore;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;

public class FTVStatsManager {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static FTVStatsManager instance;

    private FTVStatsManager() {

    }

    private static String TAG_DEBUG_AT_INTERNET = "ATInternet";

    /**
     * Return the shared instance of the stats manager
     */
    public static FTVStatsManager getInstance() {
        // The lock is the ObjectStore class object, not this class, so this creation step contends
        // with any other code synchronizing on ObjectStore.class.
        synchronized (ObjectStore.class) {
            if (instance == null) {
                instance = new FTVStatsManager();
            }
        }
        return instance;
    }

    /**
     * Both region and tag must be non-null here because both are dereferenced, although
     * sendATInternetTag itself accepts a null region.
     */
    public void sendATInternetTagWithRegionAndTag(Context context, Region region, Tag tag, String idVideo) {

        String positionLevel2Tag = "";
        // Matching ignores case, so a tag named "Faits Divers" becomes "tag/topic::faitsdivers".
        switch(tag.name.toLowerCase()) {
            case "sport":
                positionLevel2Tag = "tag/topic::" + "sport";
                break;
            case "culture":
                positionLevel2Tag = "tag/topic::" + "culture";
                break;
            case "faits divers":
                positionLevel2Tag = "tag/topic::" + "faitsdivers";
                break;
            case "les plus partag\u00e9s":
                positionLevel2Tag = "tag/topic::" + "selection::les+partages";
                break;
            case "les plus lus":
                positionLevel2Tag = "tag/topic::" + "selection::les+lues";
                break;
            case "home":
                // The home page is sent without the topic prefix
                positionLevel2Tag = "Accueil_Apps_Region";
                break;
            default:
                // Unmatched names keep their original casing, and any "::" inside the name adds
                // extra chapter segments after the split.
                positionLevel2Tag = "tag/topic::" + tag.name;
                break;
        }

        Log.d(TAG_DEBUG_AT_INTERNET, "Tag : " + idVideo);
        Log.d(TAG_DEBUG_AT_INTERNET, "Page : " + positionLevel2Tag);
        Log.d(TAG_DEBUG_AT_INTERNET, "Region : " + region.name);
        sendATInternetTag(context, idVideo, positionLevel2Tag, region);
    }

    /**
     * String.split takes a regex, but "::" has no special characters, so it splits literally;
     * "tag/topic::selection::les+lues" gives three segments, and trailing empty segments are
     * dropped.
     */
    private String[] getChapterInfo(String idChapter) {
        String[] delimiter = {"::"};
        return idChapter.split(delimiter[0]);
    }

    /**
     * idRegionSelected is parsed with Integer.valueOf below, so both the region's idATInternet and
     * the fallback id must be decimal integer strings, or a NumberFormatException is thrown.
     */
    public void sendATInternetTag(Context context, String idTag, String idChapters, Region region) {
        String idRegionSelected;

        if (region == null) {
            idRegionSelected = FranceMasterApplication.getATInternetNoRegionSelectedId();
        } else {
            idRegionSelected = region.idATInternet;
        }

        Tracker tracker = ((FranceMasterApplication) context).getDefaultTracker();
        // Custom variable 1 is set on the tracker before every page view.
        tracker.CustomVars().add(1, FranceMasterApplication.getATInternetGlobalIndicator(), CustomVar.CustomVarType.App);

        tracker.CustomObjects().add(idTag);

        String[] idChapterList = getChapterInfo(idChapters);

        // Segments are passed in reverse order, so the last one is the screen name:
        // "tag/topic::sport" gives add("sport", "tag/topic"), while "Accueil_Apps_Region" has one
        // segment and is sent as a bare name. Zero or more than four segments match no case and
        // send nothing.
        switch (idChapterList.length) {
            case 1:
                tracker.Screens().add(idChapterList[0])
                        .setLevel2(Integer.valueOf(idRegionSelected))
                        .sendView();
                break;
            case 2:
                tracker.Screens().add(idChapterList[1], idChapterList[0])
                        .setLevel2(Integer.valueOf(idRegionSelected))
                        .sendView();

                break;
            case 3:
                tracker.Screens().add(idChapterList[2], idChapterList[1], idChapterList[0])
                        .setLevel2(Integer.valueOf(idRegionSelected))
                        .sendView();

                break;
            case 4:
                tracker.Screens().add(idChapterList[3], idChapterList[2], idChapterList[1], idChapterList[0])
                        .setLevel2(Integer.valueOf(idRegionSelected))
                        .sendView();
                break;
        }
    }

    /**
     * Level 2 is the no-region id whatever region is selected, and custom variable 1 is set as it
     * is for page views.
     */
    public void clickATInternetPlayerVideo(Context context) {
        Log.d(TAG_DEBUG_AT_INTERNET, "Sending click with name: " + "Player::Lancement-direct");
        Tracker tracker = ((FranceMasterApplication) context).getDefaultTracker();
        tracker.CustomVars().add(1, FranceMasterApplication.getATInternetGlobalIndicator(), CustomVar.CustomVarType.App);
        tracker.Gestures().add("Lancement-direct", "Player")
                .setLevel2(Integer.valueOf(FranceMasterApplication.getATInternetNoRegionSelectedId()))
                .sendTouch();
    }

    public void clickATInternetPlayerRadio(Context context) {
        Log.d(TAG_DEBUG_AT_INTERNET, "Sending click with name: " + "Player::Lancement-radio");
        Tracker tracker = ((FranceMasterApplication) context).getDefaultTracker();
        tracker.CustomVars().add(1, FranceMasterApplication.getATInternetGlobalIndicator(), CustomVar.CustomVarType.App);
        tracker.Gestures().add("Lancement-radio", "Player")
                .setLevel2(Integer.valueOf(FranceMasterApplication.getATInternetNoRegionSelectedId()))
                .sendTouch();
    }

    /**
     * Unlike the two player clicks, the menu gestures set no custom variable before sending.
     */
    public void clickATInternetEventMenuArticle(Context context) {
        Log.d(TAG_DEBUG_AT_INTERNET, "Sending click with name: " + "Evenement::Menu-articles");
        ((FranceMasterApplication) context).getDefaultTracker().Gestures().add("Menu-articles", "Evenement")
                .setLevel2(Integer.valueOf(FranceMasterApplication.getATInternetNoRegionSelectedId()))
                .sendTouch();
    }

    public void clickATInternetEventMenuVideo(Context context) {
        Log.d(TAG_DEBUG_AT_INTERNET, "Sending click with name: " + "Evenement::Menu-videos");
        ((FranceMasterApplication) context).getDefaultTracker().Gestures().add("Menu-videos", "Evenement")
                .setLevel2(Integer.valueOf(FranceMasterApplication.getATInternetNoRegionSelectedId()))
                .sendTouch();
    }

    public void clickATInternetEventMenuTwitter(Context context) {
        Log.d(TAG_DEBUG_AT_INTERNET, "Sending click with name: " + "Evenement::Menu-twitter");
        ((FranceMasterApplication) context).getDefaultTracker().Gestures().add("Menu-twitter", "Evenement")
                .setLevel2(Integer.valueOf(FranceMasterApplication.getATInternetNoRegionSelectedId()))
                .sendTouch();
    }

}
