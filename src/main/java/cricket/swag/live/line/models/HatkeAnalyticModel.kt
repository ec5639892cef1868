/*
 * Builds the analytics payload: one batch tags the client and user and holds a list of
 * HatkeEventsItem, each with its HatkeProperties.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class HatkeAnalyticModel(
    @SerializedName("event_id") val eventId: Int = 100000,
    @SerializedName("event_type") val eventType: Int = 100000,
    @SerializedName("user_id") val userId: Int = 0,
    @SerializedName("client_id") val clientId: String = "CRICKET_SWAG",
    @SerializedName("events") val events: List<HatkeEventsItem?>?
)
