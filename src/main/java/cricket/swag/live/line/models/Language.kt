/*
 * Gson model of a language entry with name, id, code, symbol and a selection flag.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class Language(
    @SerializedName("langName")
    val langName: String = "",
    @SerializedName("langId")
    val langId: String = "",
    @SerializedName("langCode")
    val langCode: String = "",
    @SerializedName("langSymbol")
    val langSymbol: String = "",
    @SerializedName("isSelected")
    var isSelected: Boolean = false
)
