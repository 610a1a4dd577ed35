/*
 * Builds the JSON body for a translate_text call: each property is written under the snake_case
 * key in its @SerializedName, and the api name and token travel inside the body.
 */
package us.dalsano.chat.connection.request

import com.google.gson.annotations.SerializedName
import java.util.Locale
import us.dalsano.chat.util.preferece.UserPreferences

/**
 * Defaults are read each time an instance is built, so targetLanguageCode follows the device
 * locale and token follows the stored preference at that moment.
 */
data class TranslateRequest (
    @SerializedName("source_text")
    var sourceText: String? = null,

    @SerializedName("my_gender")
    var myGender: TranslateRequestGenderEnum?,

    @SerializedName("other_gender")
    var otherGender: TranslateRequestGenderEnum?,

    @SerializedName("history")
    var history: List<TranslateRequestHistory>?,

    @SerializedName("role")
    var role: TranslateRequestSenderEnum?,

    @SerializedName("target_language_code")
    var targetLanguageCode: String? = Locale.getDefault().language,

    @SerializedName("api")
    var api: String? = "translate_text",

    @SerializedName("token")
    var token: String? = UserPreferences.getInstance().token,
)
