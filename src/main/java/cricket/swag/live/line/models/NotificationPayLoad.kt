/*
 * Carries a notification's event type, image, title, body and link under the JSON keys named in
 * the annotations.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class NotificationPayLoad(
    @SerializedName("event_type")
    val eventType: Int = 0,
    @SerializedName("img")
    val img: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("body")
    val body: String = "",
    @SerializedName("url")
    val url: String = ""
)
