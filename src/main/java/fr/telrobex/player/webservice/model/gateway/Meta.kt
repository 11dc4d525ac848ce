package fr.telrobex.player.webservice.model.gateway

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * The "meta" block of a gateway answer.
 */
@Parcelize
data class Meta(
    @SerializedName("id") val id: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("additional_title") val additionalTitle: String?,
    @SerializedName("image_url") var imageUrl: String?
) : Parcelable
