/*
 * Builds the body for translate_text_version_2, which, unlike TranslateRequest, names both source
 * and target languages and has no role field.
 */
package us.dalsano.chat.connection.request

import com.google.gson.annotations.SerializedName
import us.dalsano.chat.util.preferece.UserPreferences

/**
 * Only sourceText, api and token have defaults, so callers must pass both language codes, both
 * genders and the history, even as null.
 */
data class TranslateRequestVer2 (
    @SerializedName("source_text")
    var sourceText: String? = null,

    @SerializedName("source_language_code")
    var sourceLanguageCode: String?,

    @SerializedName("target_language_code")
    var targetLanguageCode: String?,

    @SerializedName("my_gender")
    var my_gender: TranslateRequestGenderEnum?,

    @SerializedName("other_gender")
    var other_gender: TranslateRequestGenderEnum?,

    @SerializedName("history")
    var history: List<TranslateRequestHistory>?,

    @SerializedName("api")
    var api: String? = "translate_text_version_2",

    @SerializedName("token")
    var token: String? = UserPreferences.getInstance().token,
)
