/*
 * Wraps a Data object with an integer status from JSON.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class PopupData(
    @SerializedName("data")
    val data: Data,
    @SerializedName("status")
    val status: Int = 0
)
