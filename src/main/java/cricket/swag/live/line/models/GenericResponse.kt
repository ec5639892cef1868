/*
 * Maps a plain reply carrying a message, a string payload and a numeric status.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class GenericResponse(
    @SerializedName("msg") val msg: String = "",
    @SerializedName("data") val data: String = "",
    @SerializedName("status") val status: Int = 0

)
