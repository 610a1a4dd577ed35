/*
 * Gson fills this from a JSON object's "code" and "data" keys.
 */
package us.dalsano.chat.connection.response

import com.google.gson.annotations.SerializedName

data class TranslateResponse(
    @SerializedName("code")
    var code: Int,
    @SerializedName("data")
    var data: TranslateData
)
