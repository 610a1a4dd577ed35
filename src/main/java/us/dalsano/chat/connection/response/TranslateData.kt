package us.dalsano.chat.connection.response

import com.google.gson.annotations.SerializedName

/**
 * The translated text of a translate reply; null when the server sent none.
 */
data class TranslateData(
    @SerializedName("target_text")
    var targetText: String?
)
