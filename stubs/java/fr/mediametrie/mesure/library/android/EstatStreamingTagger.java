/*
 * Stand-in for the Mediametrie eStat audience-measurement library
 * (fr.mediametrie.mesure.library.android), which is not served: only the members that the player
 * (fr.telrobex.player.tracking.estat) calls. Nothing is sent anywhere; each streaming tagger keeps
 * the levels it was given and the events it was told, with the position at each (see Estat).
 */
package fr.mediametrie.mesure.library.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps every notifyEvent call in the public told list, paired with the callback's position at
 * that moment (0 when no callback was given), and sends nothing, whereas the real tagger reports
 * each event to the measurement service.
 */
public class EstatStreamingTagger {

    public enum StreamingType { LIVE, REPLAY }

    public enum StreamingEvent { PLAY, PAUSE, STOP }

    /** Gives the player's position (seconds, -1 for a live) when an event is told. */
    public interface PositionCallback {
        int getPosition();
    }

    /** The optional values of a tagger. */
    public static class StreamingConfig {
        private String mediaGenre;
        private String mediaProvider;
        private String customData;
        private String level1;
        private String level2;
        private String level3;
        private String level4;
        private String level5;
        public String getMediaGenre() { return mediaGenre; }
        public void setMediaGenre(String mediaGenre) { this.mediaGenre = mediaGenre; }
        public String getMediaProvider() { return mediaProvider; }
        public void setMediaProvider(String mediaProvider) { this.mediaProvider = mediaProvider; }
        public String getCustomData() { return customData; }
        public void setCustomData(String customData) { this.customData = customData; }
        public String getLevel1() { return level1; }
        public void setLevel1(String level1) { this.level1 = level1; }
        public String getLevel2() { return level2; }
        public void setLevel2(String level2) { this.level2 = level2; }
        public String getLevel3() { return level3; }
        public void setLevel3(String level3) { this.level3 = level3; }
        public String getLevel4() { return level4; }
        public void setLevel4(String level4) { this.level4 = level4; }
        public String getLevel5() { return level5; }
        public void setLevel5(String level5) { this.level5 = level5; }
    }

    /** An event as it was told, with the position that the callback gave then. */
    public static final class Told {
        public final StreamingEvent event;
        public final int position;

        Told(StreamingEvent event, int position) {
            this.event = event;
            this.position = position;
        }
    }

    public final List<Told> told = Collections.synchronizedList(new ArrayList<>());
    public final String mediaUrl;
    public final int mediaDuration;
    public final StreamingType type;
    private final PositionCallback callback;
    private final String serial;
    private final String mediaName;
    private int mediaVolume;
    private String mediaDiffMode;
    private String mediaChannel;
    private String mediaContentId;
    private String mediaGenre;
    private String mediaProvider;
    private String customData;
    private String level1;
    private String level2;
    private String level3;
    private String level4;
    private String level5;
    private String newLevel1;
    private String newLevel2;
    private String newLevel3;
    private String newLevel4;
    private String newLevel5;
    private String newLevel6;
    private String newLevel7;
    private String newLevel8;
    private String newLevel9;
    private String newLevel10;
    private String newLevel11;

    EstatStreamingTagger(String serial, String mediaName, int volume, String mediaUrl, int mediaDuration,
                         StreamingType type, PositionCallback callback, StreamingConfig config) {
        this.serial = serial;
        this.mediaName = mediaName;
        this.mediaVolume = volume;
        this.mediaUrl = mediaUrl;
        this.mediaDuration = mediaDuration;
        this.type = type;
        this.callback = callback;
        this.mediaGenre = config == null ? null : config.getMediaGenre();
        this.mediaProvider = config == null ? null : config.getMediaProvider();
        this.customData = config == null ? null : config.getCustomData();
        this.level1 = config == null ? null : config.getLevel1();
        this.level2 = config == null ? null : config.getLevel2();
        this.level3 = config == null ? null : config.getLevel3();
        this.level4 = config == null ? null : config.getLevel4();
        this.level5 = config == null ? null : config.getLevel5();
    }

    public void notifyEvent(StreamingEvent event) {
        told.add(new Told(event, callback == null ? 0 : callback.getPosition()));
    }

    public String getSerial() { return serial; }
    public String getMediaName() { return mediaName; }
    public int getMediaVolume() { return mediaVolume; }
    public void setMediaVolume(int mediaVolume) { this.mediaVolume = mediaVolume; }
    public String getMediaDiffMode() { return mediaDiffMode; }
    public void setMediaDiffMode(String mediaDiffMode) { this.mediaDiffMode = mediaDiffMode; }
    public String getMediaChannel() { return mediaChannel; }
    public void setMediaChannel(String mediaChannel) { this.mediaChannel = mediaChannel; }
    public String getMediaContentId() { return mediaContentId; }
    public void setMediaContentId(String mediaContentId) { this.mediaContentId = mediaContentId; }
    public String getMediaGenre() { return mediaGenre; }
    public String getMediaProvider() { return mediaProvider; }
    public String getCustomData() { return customData; }
    public String getLevel1() { return level1; }
    public String getLevel2() { return level2; }
    public String getLevel3() { return level3; }
    public String getLevel4() { return level4; }
    public String getLevel5() { return level5; }
    public String getNewLevel1() { return newLevel1; }
    public void setNewLevel1(String newLevel1) { this.newLevel1 = newLevel1; }
    public String getNewLevel2() { return newLevel2; }
    public void setNewLevel2(String newLevel2) { this.newLevel2 = newLevel2; }
    public String getNewLevel3() { return newLevel3; }
    public void setNewLevel3(String newLevel3) { this.newLevel3 = newLevel3; }
    public String getNewLevel4() { return newLevel4; }
    public void setNewLevel4(String newLevel4) { this.newLevel4 = newLevel4; }
    public String getNewLevel5() { return newLevel5; }
    public void setNewLevel5(String newLevel5) { this.newLevel5 = newLevel5; }
    public String getNewLevel6() { return newLevel6; }
    public void setNewLevel6(String newLevel6) { this.newLevel6 = newLevel6; }
    public String getNewLevel7() { return newLevel7; }
    public void setNewLevel7(String newLevel7) { this.newLevel7 = newLevel7; }
    public String getNewLevel8() { return newLevel8; }
    public void setNewLevel8(String newLevel8) { this.newLevel8 = newLevel8; }
    public String getNewLevel9() { return newLevel9; }
    public void setNewLevel9(String newLevel9) { this.newLevel9 = newLevel9; }
    public String getNewLevel10() { return newLevel10; }
    public void setNewLevel10(String newLevel10) { this.newLevel10 = newLevel10; }
    public String getNewLevel11() { return newLevel11; }
    public void setNewLevel11(String newLevel11) { this.newLevel11 = newLevel11; }
}
