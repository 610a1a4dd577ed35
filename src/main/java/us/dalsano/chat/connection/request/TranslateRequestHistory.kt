/*
 * One earlier chat message sent as translation context, tagged with its sender.
 */
package us.dalsano.chat.connection.request

import com.google.gson.annotations.SerializedName

data class TranslateRequestHistory (
    @SerializedName("sender")
    var sender: TranslateRequestSenderEnum? = null,

    @SerializedName("content")
    var content: String?
)
