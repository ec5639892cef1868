/*
 * Maps one innings header with its score, mid and innings name, all as strings.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class HeadersItem(
    @SerializedName("score") val score: String = "",
    @SerializedName("mid") val mid: String = "",
    @SerializedName("inn_name") val innName: String = ""
)
