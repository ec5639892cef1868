/*
 * Holds one match's fixed details as Gson parses them from JSON, with each property bound to its
 * snake_case key through @SerializedName. Every property has a default, so Kotlin also generates a
 * no-argument constructor, and keys absent from the JSON leave an empty string or zero.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

/**
 * Some property names differ from their keys, e.g. teamId1 reads "id1", so parsing follows the
 * annotations, not the names.
 */
data class AllStaticItem(
    @SerializedName("update_time")
    val updateTime: String = "",

    @SerializedName("start_time")
    val startTime: String = "",

    @SerializedName("stadium_city")
    val stadiumCity: String = "",

    @SerializedName("stadium_country")
    val stadiumCountry: String = "",

    @SerializedName("series_name")
    val seriesName: String = "",

    @SerializedName("match_type")
    val matchType: String = "",

    @SerializedName("mid")
    val mid: String = "",

    @SerializedName("match_seq")
    val matchSeq: String = "",

    @SerializedName("stadium_name")
    val stadiumName: String = "",

    @SerializedName("status")
    val status: String = "",

    @SerializedName("priority")
    val priority: Int = 0,

    @SerializedName("match_category")
    val matchCategory: String = "",

    @SerializedName("team1")
    val team1: String = "",

    @SerializedName("team2")
    val team2: String = "",

    @SerializedName("id1")
    val teamId1: String = "",

    @SerializedName("id2")
    val teamId2: String = "",

    @SerializedName("match_status")
    val matchStatus: Int = 0
)
