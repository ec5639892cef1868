/*
 * Holds one site's name and image string, both defaulting to empty.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class RedeemVoucherSitesDataObject(
    @SerializedName("name")
    val name: String = "",
    @SerializedName("image")
    val image: String = "",
)
