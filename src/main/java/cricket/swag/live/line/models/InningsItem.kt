/*
 * Gson model for one innings scorecard: headers, batsmen, bowlers, extras, total, did-not-bat
 * names and fall of wickets.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

/**
 * Every list is nullable with no default, so readers must null-check each one.
 */
data class InningsItem(
    @SerializedName("didNotBat")
    val didNotBat: List<String>?,
    @SerializedName("headers")
    val headers: List<HeadersItem>?,
    @SerializedName("total")
    val total: List<String>?,
    @SerializedName("extras")
    val extras: List<String>?,
    @SerializedName("all_batsman")
    val allBatsman: List<BatsmanItem>?,
    @SerializedName("all_bowler")
    val allBowler: List<BowlerItem>?,
    @SerializedName("fow")
    val fow: String = ""
)
