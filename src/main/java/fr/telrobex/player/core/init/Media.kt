package fr.telrobex.player.core.init

import android.os.Parcelable
import fr.telrobex.player.core.video.ContentType
import kotlinx.android.parcel.Parcelize
import java.util.UUID

/**
 * @param id id to identify the media content
 * @param contentId id to identify the media content (Live or Vod) linked at live media
 * @param url media url content required for play the media
 * @param duration duration in millisecond (required for play live content)
 * @param live flag to identify live streaming
 * @param contentType content type to know how to manage DRM
 * @param drmPolicy drm policy
 *                  Widevine: policy  OR url
 *                  PlayReady: url
 */
@Parcelize
data class Media(
        val id: UUID = UUID.randomUUID(),
        var contentId: String? = null,
        var url: String? = null,
        var duration: Int = 0,
        var live: Boolean = false,
        var contentType: ContentType = ContentType.DEFAULT,
        var drmPolicy: String? = null
) : Parcelable
