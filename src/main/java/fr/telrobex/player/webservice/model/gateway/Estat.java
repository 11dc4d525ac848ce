/*
 * Holds the tag values of a media item: serial, level1 to level5, newLevel1 to newLevel15, stream
 * genre, name and dom, crmID, and the media content id, diff mode and channel. Instances come from
 * three paths: Gson fills the fields from JSON through their serialized names, the tagger
 * constructor copies them from an EstatStreamingTagger, and CREATOR rebuilds them from a Parcel.
 * The Parcel path depends on writeToParcel and the Parcel constructor handling the same
 * twenty-eight strings in the same order, so a field added to one must be added at the same
 * position in the other.
 */
package fr.telrobex.player.webservice.model.gateway;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import fr.mediametrie.mesure.library.android.EstatStreamingTagger;

public class Estat implements Parcelable {

    /**
     * Android finds this static field by its name CREATOR to unmarshal an Estat; createFromParcel
     * delegates to the Parcel constructor and newArray only allocates an array of the requested
     * size whose slots are null.
     */
    public static final Creator<Estat> CREATOR = new Creator<Estat>() {

        @Override
        public Estat createFromParcel(Parcel source) {
            return new Estat(source);
        }

        @Override
        public Estat[] newArray(int size) {
            return new Estat[size];
        }
    };

    /**
     * Each field is mapped to the JSON key given by SerializedName, which here equals the field
     * name; when Gson is built to exclude fields without Expose, only annotated fields such as
     * these are read and written.
     */
    @Expose
    @SerializedName("serial")
    private String serial;
    @Expose
    @SerializedName("level1")
    private String level1;
    @Expose
    @SerializedName("level2")
    private String level2;
    @Expose
    @SerializedName("level3")
    private String level3;
    @Expose
    @SerializedName("level4")
    private String level4;
    @Expose
    @SerializedName("level5")
    private String level5;
    @Expose
    @SerializedName("streamGenre")
    private String streamGenre;
    @Expose
    @SerializedName("crmID")
    private String crmID;
    @Expose
    @SerializedName("dom")
    private String dom;
    @Expose
    @SerializedName("streamName")
    private String streamName;
    /**
     * The fifteen newLevel keys are separate from level1 to level5; both sets are stored side by
     * side and neither is derived from the other.
     */
    @Expose
    @SerializedName("newLevel1")
    private String newLevel1;
    @Expose
    @SerializedName("newLevel2")
    private String newLevel2;
    @Expose
    @SerializedName("newLevel3")
    private String newLevel3;
    @Expose
    @SerializedName("newLevel4")
    private String newLevel4;
    @Expose
    @SerializedName("newLevel5")
    private String newLevel5;
    @Expose
    @SerializedName("newLevel6")
    private String newLevel6;
    @Expose
    @SerializedName("newLevel7")
    private String newLevel7;
    @Expose
    @SerializedName("newLevel8")
    private String newLevel8;
    @Expose
    @SerializedName("newLevel9")
    private String newLevel9;
    @Expose
    @SerializedName("newLevel10")
    private String newLevel10;
    @Expose
    @SerializedName("newLevel11")
    private String newLevel11;
    @Expose
    @SerializedName("newLevel12")
    private String newLevel12;
    @Expose
    @SerializedName("newLevel13")
    private String newLevel13;
    @Expose
    @SerializedName("newLevel14")
    private String newLevel14;
    @Expose
    @SerializedName("newLevel15")
    private String newLevel15;
    /**
     * These three media fields are the last three values of the Parcel layout, right after
     * newLevel15.
     */
    @Expose
    @SerializedName("mediaContentId")
    private String mediaContentId;
    @Expose
    @SerializedName("mediaDiffMode")
    private String mediaDiffMode;
    @Expose
    @SerializedName("mediaChannel")
    private String mediaChannel;

    /**
     * Reads the values back in exactly the order writeToParcel wrote them, serial first and
     * mediaChannel last; readValue reads a type tag before each value, so a field written as null
     * comes back as null without shifting the following fields. Moving one line here without the
     * matching write puts every later value into the wrong field.
     */
    protected Estat(Parcel in) {
        serial = (String) in.readValue(String.class.getClassLoader());
        level1 = (String) in.readValue(String.class.getClassLoader());
        level2 = (String) in.readValue(String.class.getClassLoader());
        level3 = (String) in.readValue(String.class.getClassLoader());
        level4 = (String) in.readValue(String.class.getClassLoader());
        level5 = (String) in.readValue(String.class.getClassLoader());
        streamGenre = (String) in.readValue(String.class.getClassLoader());
        crmID = (String) in.readValue(String.class.getClassLoader());
        dom = (String) in.readValue(String.class.getClassLoader());
        streamName = (String) in.readValue(String.class.getClassLoader());
        newLevel1 = (String) in.readValue(String.class.getClassLoader());
        newLevel2 = (String) in.readValue(String.class.getClassLoader());
        newLevel3 = (String) in.readValue(String.class.getClassLoader());
        newLevel4 = (String) in.readValue(String.class.getClassLoader());
        newLevel5 = (String) in.readValue(String.class.getClassLoader());
        newLevel6 = (String) in.readValue(String.class.getClassLoader());
        newLevel7 = (String) in.readValue(String.class.getClassLoader());
        newLevel8 = (String) in.readValue(String.class.getClassLoader());
        newLevel9 = (String) in.readValue(String.class.getClassLoader());
        newLevel10 = (String) in.readValue(String.class.getClassLoader());
        newLevel11 = (String) in.readValue(String.class.getClassLoader());
        newLevel12 = (String) in.readValue(String.class.getClassLoader());
        newLevel13 = (String) in.readValue(String.class.getClassLoader());
        newLevel14 = (String) in.readValue(String.class.getClassLoader());
        newLevel15 = (String) in.readValue(String.class.getClassLoader());
        mediaContentId = (String) in.readValue(String.class.getClassLoader());
        mediaDiffMode = (String) in.readValue(String.class.getClassLoader());
        mediaChannel = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * Gives Gson a no-argument constructor to call before it fills the fields from JSON, and lets
     * callers build an empty instance and fill it through the setters.
     */
    public Estat() {
        // Required empty constructor
    }

    /**
     * Copies the tagger's current values, renaming some on the way: custom data becomes crmID,
     * media provider becomes dom, media genre becomes streamGenre and media name becomes
     * streamName. Only newLevel1 to newLevel11 are copied, so newLevel12 to newLevel15 keep their
     * default null after this constructor.
     */
    public Estat(EstatStreamingTagger tagger) {
        crmID = tagger.getCustomData();
        dom = tagger.getMediaProvider();
        mediaChannel = tagger.getMediaChannel();
        mediaContentId = tagger.getMediaContentId();
        mediaDiffMode = tagger.getMediaDiffMode();
        serial = tagger.getSerial();
        streamGenre = tagger.getMediaGenre();
        streamName = tagger.getMediaName();

        // The level values map one to one, for example tagger.getLevel2() sets level2.
        level1 = tagger.getLevel1();
        level2 = tagger.getLevel2();
        level3 = tagger.getLevel3();
        level4 = tagger.getLevel4();
        level5 = tagger.getLevel5();

        newLevel1 = tagger.getNewLevel1();
        newLevel2 = tagger.getNewLevel2();
        newLevel3 = tagger.getNewLevel3();
        newLevel4 = tagger.getNewLevel4();
        newLevel5 = tagger.getNewLevel5();
        newLevel6 = tagger.getNewLevel6();
        newLevel7 = tagger.getNewLevel7();
        newLevel8 = tagger.getNewLevel8();
        newLevel9 = tagger.getNewLevel9();
        newLevel10 = tagger.getNewLevel10();
        newLevel11 = tagger.getNewLevel11();
    }

    /**
     * The getters and setters neither copy nor check their values; a null coming from JSON, a
     * Parcel or the tagger is returned as is.
     */
    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getLevel1() {
        return level1;
    }

    public void setLevel1(String level1) {
        this.level1 = level1;
    }

    public String getLevel2() {
        return level2;
    }

    public void setLevel2(String level2) {
        this.level2 = level2;
    }

    public String getLevel3() {
        return level3;
    }

    public void setLevel3(String level3) {
        this.level3 = level3;
    }

    public String getLevel4() {
        return level4;
    }

    public void setLevel4(String level4) {
        this.level4 = level4;
    }

    public String getLevel5() {
        return level5;
    }

    public void setLevel5(String level5) {
        this.level5 = level5;
    }

    public String getStreamGenre() {
        return streamGenre;
    }

    public void setStreamGenre(String streamGenre) {
        this.streamGenre = streamGenre;
    }

    /**
     * When built from a tagger, this holds the tagger's custom data.
     */
    public String getCrmID() {
        return crmID;
    }

    public void setCrmID(String crmID) {
        this.crmID = crmID;
    }

    /**
     * When built from a tagger, dom holds the tagger's media provider.
     */
    public String getDom() {
        return dom;
    }

    public void setDom(String dom) {
        this.dom = dom;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getNewLevel1() {
        return newLevel1;
    }

    public void setNewLevel1(String newLevel1) {
        this.newLevel1 = newLevel1;
    }

    public String getNewLevel2() {
        return newLevel2;
    }

    public void setNewLevel2(String newLevel2) {
        this.newLevel2 = newLevel2;
    }

    public String getNewLevel3() {
        return newLevel3;
    }

    public void setNewLevel3(String newLevel3) {
        this.newLevel3 = newLevel3;
    }

    public String getNewLevel4() {
        return newLevel4;
    }

    public void setNewLevel4(String newLevel4) {
        this.newLevel4 = newLevel4;
    }

    public String getNewLevel5() {
        return newLevel5;
    }

    public void setNewLevel5(String newLevel5) {
        this.newLevel5 = newLevel5;
    }

    public String getNewLevel6() {
        return newLevel6;
    }

    public void setNewLevel6(String newLevel6) {
        this.newLevel6 = newLevel6;
    }

    public String getNewLevel7() {
        return newLevel7;
    }

    public void setNewLevel7(String newLevel7) {
        this.newLevel7 = newLevel7;
    }

    public String getNewLevel8() {
        return newLevel8;
    }

    public void setNewLevel8(String newLevel8) {
        this.newLevel8 = newLevel8;
    }

    public String getNewLevel9() {
        return newLevel9;
    }

    public void setNewLevel9(String newLevel9) {
        this.newLevel9 = newLevel9;
    }

    public String getNewLevel10() {
        return newLevel10;
    }

    public void setNewLevel10(String newLevel10) {
        this.newLevel10 = newLevel10;
    }

    public String getNewLevel11() {
        return newLevel11;
    }

    public void setNewLevel11(String newLevel11) {
        this.newLevel11 = newLevel11;
    }

    /**
     * After the tagger constructor, newLevel12 to newLevel15 read null until a setter, Gson or a
     * Parcel gives them a value.
     */
    public String getNewLevel12() {
        return newLevel12;
    }

    public void setNewLevel12(String newLevel12) {
        this.newLevel12 = newLevel12;
    }

    public String getNewLevel13() {
        return newLevel13;
    }

    public void setNewLevel13(String newLevel13) {
        this.newLevel13 = newLevel13;
    }

    public String getNewLevel14() {
        return newLevel14;
    }

    public void setNewLevel14(String newLevel14) {
        this.newLevel14 = newLevel14;
    }

    public String getNewLevel15() {
        return newLevel15;
    }

    public void setNewLevel15(String newLevel15) {
        this.newLevel15 = newLevel15;
    }

    public String getMediaContentId() {
        return mediaContentId;
    }

    public void setMediaContentId(String mediaContentId) {
        this.mediaContentId = mediaContentId;
    }

    public String getMediaDiffMode() {
        return mediaDiffMode;
    }

    public void setMediaDiffMode(String mediaDiffMode) {
        this.mediaDiffMode = mediaDiffMode;
    }

    public String getMediaChannel() {
        return mediaChannel;
    }

    public void setMediaChannel(String mediaChannel) {
        this.mediaChannel = mediaChannel;
    }

    /**
     * Returns 0 because every field is a plain string and none holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Uses writeValue, which tags each value with its type and accepts null, so unset fields
     * survive the round trip; flags is not used because no nested Parcelable is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor: serial, level1 to level5, streamGenre, crmID, dom,
        // streamName, newLevel1 to newLevel15, then the three media fields.
        dest.writeValue(serial);
        dest.writeValue(level1);
        dest.writeValue(level2);
        dest.writeValue(level3);
        dest.writeValue(level4);
        dest.writeValue(level5);
        dest.writeValue(streamGenre);
        dest.writeValue(crmID);
        dest.writeValue(dom);
        dest.writeValue(streamName);
        dest.writeValue(newLevel1);
        dest.writeValue(newLevel2);
        dest.writeValue(newLevel3);
        dest.writeValue(newLevel4);
        dest.writeValue(newLevel5);
        dest.writeValue(newLevel6);
        dest.writeValue(newLevel7);
        dest.writeValue(newLevel8);
        dest.writeValue(newLevel9);
        dest.writeValue(newLevel10);
        dest.writeValue(newLevel11);
        dest.writeValue(newLevel12);
        dest.writeValue(newLevel13);
        dest.writeValue(newLevel14);
        dest.writeValue(newLevel15);
        dest.writeValue(mediaContentId);
        dest.writeValue(mediaDiffMode);
        dest.writeValue(mediaChannel);
    }
}
