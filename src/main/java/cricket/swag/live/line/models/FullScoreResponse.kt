/*
 * Maps a full scorecard: an update time, a status and a list of innings.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

/**
 * allInnings has no default, so Gson skips the constructor and absent keys come back null or zero,
 * not these defaults.
 */
data class FullScoreResponse(
    @SerializedName("update_time") val updateTime: Int = 0,
    @SerializedName("all_innings") val allInnings: List<InningsItem?>?,
    @SerializedName("status") val status: String = ""
)
