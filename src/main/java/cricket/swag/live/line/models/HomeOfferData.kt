/*
 * Gson model for one home offer: image text, title, landing page and a numeric description.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class HomeOfferData(
    @SerializedName("images")
    val images: String = "",
    @SerializedName("desc")
    val desc: Long = 0L,
    @SerializedName("title")
    val title: String = "",
    @SerializedName("landingPage")
    val landingPage: String = ""
)
