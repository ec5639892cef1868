/*
 * Carries the details of one event; key and value have no defaults, so each HatkeProperties must
 * be built with both.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class HatkeProperties(
    @SerializedName("app_version") val appVersion: String = "",
    @SerializedName("screen_name") val screenName: String = "",
    @SerializedName("cat_name") val catName: String = "",
    @SerializedName("value") val value: String,
    @SerializedName("key") val key: String

)
