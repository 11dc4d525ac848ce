/*
 * Gson model of an error body with id, code and message, each null when absent.
 */
package fr.telrobex.player.webservice.model.gateway

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ErrorResponse(
    @Expose
    @SerializedName("id")
    var id: String? = null,
    @Expose
    @SerializedName("code")
    var code: Int? = null,
    @Expose
    @SerializedName("message")
    var message: String? = null
)
