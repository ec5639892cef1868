/*
 * Gson model for one home menu entry, with defaults for absent fields.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class HomeMenuItem(
    @SerializedName("menuName")
    val menuName: String = "",
    @SerializedName("menuImage")
    val menuImage: Int = 0,
    @SerializedName("showBlinker")
    val showBlinked: Boolean = false
)
