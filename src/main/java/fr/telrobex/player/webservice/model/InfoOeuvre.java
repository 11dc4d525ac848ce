/*
 * Gathers in one contract everything an implementation must expose about a media item: ids, image,
 * timestamp, cue points, token, text fields, the Estat-style tag values (serial, levels,
 * newLevels, stream fields, media content id, diff mode and channel), the csid, caid, sfid and
 * afid strings, real duration, sprite sheet and Video. Extending Parcelable obliges every
 * implementation to supply a CREATOR and writeToParcel.
 */
package fr.telrobex.player.webservice.model;

import android.os.Parcelable;

import fr.telrobex.player.webservice.model.gateway.Video;

import java.util.List;

/**
 * Interface permettant la lecture d'un média.
 */
public interface InfoOeuvre extends Parcelable {

    String getId();

    String getImage();

    long getTimestamp();

    List<CuePoint> getCuePoints();

    String getToken();

    String getSynopsis();

    String getSoustitre();

    String getTitle();

    String getCsid();

    String getCaid();

    String getSfid();

    String getAfid();

    String getStreamName();

    String getDom();

    String getStreamGenre();

    String getSerial();

    String getLevel1();

    String getLevel2();

    String getLevel3();

    String getLevel5();

    String getLevel4();

    String getNewLevel1();

    String getNewLevel2();

    String getNewLevel3();

    String getNewLevel4();

    String getNewLevel5();

    String getNewLevel6();

    String getNewLevel7();

    String getNewLevel8();

    String getNewLevel9();

    String getNewLevel10();

    String getNewLevel11();

    String getNewLevel12();

    String getNewLevel13();

    String getNewLevel14();

    String getNewLevel15();

    int getRealDuration();

    String getCrmID();

    List<String> getSpritesheet();

    /**
     * The only setter here, so image is the one value callers can replace once an implementation
     * is built.
     */
    void setImage(String image);

    String getMediaContentId();

    String getMediaDiffMode();

    String getMediaChannel();

    Video getVideo();
}
