/*
 * Gson model for a series standings payload: the series id and name, a consider_group flag, and
 * one Group whose Teams list holds a row of stats for each team.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class FixtureSeriesPointsInfo(
    @SerializedName("consider_group")
    val considerGroup: Boolean = false,
    @SerializedName("group")
    val group: Group = Group(),
    @SerializedName("series_id")
    val seriesId: String = "",
    @SerializedName("series_name")
    val seriesName: String = ""
) {
    /**
     * An absent Teams key leaves an empty list rather than null, so callers can iterate without a
     * check.
     */
    data class Group(
        @SerializedName("Teams")
        val teams: List<Team> = listOf()
    ) {
        /**
         * Every stat, including points, is kept as a String, so sorting or arithmetic needs
         * parsing first, and an absent key leaves an empty string.
         */
        data class Team(
            @SerializedName("id")
            val id: String = "",
            @SerializedName("l")
            val l: String = "",
            @SerializedName("name")
            val name: String = "",
            @SerializedName("nr")
            val nr: String = "",
            @SerializedName("nrr")
            val nrr: String = "",
            @SerializedName("p")
            val p: String = "",
            @SerializedName("points")
            val points: String = "",
            @SerializedName("t")
            val t: String = "",
            @SerializedName("w")
            val w: String = ""
        )
    }
}
