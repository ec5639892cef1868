/*
 * Match list reply: a status code, with data as a map from string to string.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class MatchListResponse(

    @field:SerializedName("data")
    val data: Map<String, String>,

    @field:SerializedName("status")
    val status: Int = 0
)
