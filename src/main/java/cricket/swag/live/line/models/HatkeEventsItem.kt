/*
 * Describes one analytics event: its name, an integer time and its property set.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class HatkeEventsItem(
    @SerializedName("event_name") val eventName: String = "",
    @SerializedName("time") val time: Int = 0,
    @SerializedName("properties") val properties: HatkeProperties
)
