/*
 * Gson-deserialized, parcelable gateway content that serves the InfoOeuvre getters from its
 * markers, video and meta sections. Each getter reads down a null-safe chain, so a missing section
 * yields null, or 0 for the duration. The estat marker group feeds the level, channel, stream and
 * media getters, and the pub group feeds csid, caid, sfid, afid and the cue points. getCuePoints
 * filters the pub cue points against both ends of getRealDuration.
 */
package fr.telrobex.player.webservice.model.gateway

import com.google.gson.annotations.SerializedName
import fr.telrobex.player.webservice.model.CuePoint
import fr.telrobex.player.webservice.model.InfoOeuvre
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Content(
    @SerializedName("markers") val mMarkers: Markers?,
    @SerializedName("video") val mVideo: Video?,
    @SerializedName("meta") val mMeta: Meta?
) : InfoOeuvre {

    /**
     * A zero mask declares that the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun getId(): String? {
        return mMeta?.id
    }

    override fun getTitle(): String? {
        return mMeta?.title
    }

    override fun getSoustitre(): String? {
        return mMeta?.additionalTitle
    }

    override fun getImage(): String? {
        return mMeta?.imageUrl
    }

    override fun getToken(): String? {
        return mVideo?.token
    }

    override fun getDom(): String? {
        return mMarkers?.estat?.dom
    }

    override fun getCrmID(): String? {
        return mMarkers?.estat?.crmID
    }

    /**
     * Writes into the existing meta object, so when mMeta is null the image is dropped and
     * getImage keeps returning null.
     */
    override fun setImage(image: String) {
        mMeta?.imageUrl = image
    }

    /**
     * A missing video gives 0, which makes getCuePoints keep nothing because its upper bound
     * becomes negative.
     */
    override fun getRealDuration(): Int {
        return mVideo?.duration ?: 0
    }

    override fun getMediaChannel(): String? {
        return mMarkers?.estat?.mediaChannel
    }

    override fun getLevel1(): String? {
        return mMarkers?.estat?.level1
    }

    override fun getLevel2(): String? {
        return mMarkers?.estat?.level2
    }

    override fun getLevel3(): String? {
        return mMarkers?.estat?.level3
    }

    override fun getLevel4(): String? {
        return mMarkers?.estat?.level4
    }

    override fun getSerial(): String? {
        return mMarkers?.estat?.serial
    }

    override fun getStreamGenre(): String? {
        return mMarkers?.estat?.streamGenre
    }

    override fun getStreamName(): String? {
        return mMarkers?.estat?.streamName
    }

    override fun getLevel5(): String? {
        return mMarkers?.estat?.level5
    }

    override fun getSpritesheet(): List<String>? {
        return mVideo?.spritesheets
    }

    /**
     * No timestamp is read from the response, so this is always 0.
     */
    override fun getTimestamp(): Long {
        return 0
    }

    override fun getNewLevel1(): String? {
        return mMarkers?.estat?.newLevel1
    }

    override fun getNewLevel2(): String? {
        return mMarkers?.estat?.newLevel2
    }

    override fun getNewLevel3(): String? {
        return mMarkers?.estat?.newLevel3
    }

    override fun getNewLevel4(): String? {
        return mMarkers?.estat?.newLevel4
    }

    override fun getNewLevel5(): String? {
        return mMarkers?.estat?.newLevel5
    }

    override fun getNewLevel6(): String? {
        return mMarkers?.estat?.newLevel6
    }

    override fun getNewLevel7(): String? {
        return mMarkers?.estat?.newLevel7
    }

    override fun getNewLevel8(): String? {
        return mMarkers?.estat?.newLevel8
    }

    override fun getNewLevel9(): String? {
        return mMarkers?.estat?.newLevel9
    }

    override fun getNewLevel10(): String? {
        return mMarkers?.estat?.newLevel10
    }

    override fun getNewLevel11(): String? {
        return mMarkers?.estat?.newLevel11
    }

    override fun getNewLevel12(): String? {
        return mMarkers?.estat?.newLevel12
    }

    override fun getNewLevel13(): String? {
        return mMarkers?.estat?.newLevel13
    }

    override fun getNewLevel14(): String? {
        return mMarkers?.estat?.newLevel14
    }

    override fun getNewLevel15(): String? {
        return mMarkers?.estat?.newLevel15
    }

    override fun getMediaContentId(): String? {
        return mMarkers?.estat?.mediaContentId
    }

    override fun getMediaDiffMode(): String? {
        return mMarkers?.estat?.mediaDiffMode
    }

    override fun getCsid(): String? {
        return mMarkers?.pub?.csid
    }

    override fun getCaid(): String? {
        return mMarkers?.pub?.caid
    }

    override fun getSfid(): String? {
        return mMarkers?.pub?.sfid
    }

    override fun getAfid(): String? {
        return mMarkers?.pub?.afid
    }

    override fun getCuePoints(): List<CuePoint>? {
        val cuepoints = mutableListOf<CuePoint>()

        // A missing pub group or cue point list returns null, while a list with nothing in range
        // returns an empty list, so callers can tell the two cases apart.
        val pub = mMarkers?.pub ?: return null
        val pubCuePoints = pub.mCuePoints ?: return null

        // Keeps only the cue points that are far enough from the start and the end of the video
        pubCuePoints.forEach {
            // Both bounds are strict. With realDuration 3600 the kept times run from 481 to 3119,
            // so points at 480 or 3120 are dropped. Any duration of 960 or less keeps nothing.
            if (it.time > CAPPING_IN_SECONDS && it.time < realDuration - CAPPING_IN_SECONDS) {
                cuepoints.add(it)
            }
        }
        return cuepoints
    }

    /**
     * Content carries no synopsis, so this always returns null.
     */
    override fun getSynopsis(): String? {
        return null
    }

    override fun getVideo(): Video? {
        return mVideo
    }

    companion object {
        /**
         * Margin that getCuePoints applies at both the start and the end, compared directly
         * against cue point times and realDuration.
         */
        private const val CAPPING_IN_SECONDS: Int = 480
    }
}
