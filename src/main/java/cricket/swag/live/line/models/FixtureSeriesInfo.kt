/*
 * Maps the JSON for a single match onto Gson-deserialised value objects, with one nested type per
 * JSON object. Each @SerializedName ties a snake_case JSON key to a Kotlin property, so a property
 * can be renamed freely, but changing the annotation string stops that key from being read.
 * Because every constructor parameter has a default, Kotlin also generates a no-argument
 * constructor, so keys absent from the JSON keep their defaults of empty strings, empty lists or
 * empty nested objects.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

/**
 * Team names arrive both inside team1/team2 and as the flat team1_name/team2_name strings; each is
 * read on its own, and nothing here keeps the two consistent.
 */
data class FixtureSeriesInfo(
    @SerializedName("alerts")
    val alerts: String = "",
    @SerializedName("bat_team")
    val batTeam: BatTeam = BatTeam(),
    @SerializedName("bow_team")
    val bowTeam: BowTeam = BowTeam(),
    @SerializedName("data_path")
    val dataPath: String = "",
    @SerializedName("header")
    val header: Header = Header(),
    @SerializedName("match_id")
    val matchId: String = "",
    @SerializedName("series_id")
    val seriesId: String = "",
    @SerializedName("series_name")
    val seriesName: String = "",
    @SerializedName("team1")
    val team1: Team1 = Team1(),
    @SerializedName("team1_name")
    val team1Name: String = "",
    @SerializedName("team2")
    val team2: Team2 = Team2(),
    @SerializedName("team2_name")
    val team2Name: String = "",
    @SerializedName("venue")
    val venue: Venue = Venue()
) {
    /**
     * score is a list of plain strings kept beside the structured innings list, and each is filled
     * only from its own JSON key.
     */
    data class BatTeam(
        @SerializedName("id")
        val id: String = "",
        @SerializedName("innings")
        val innings: List<Inning> = listOf(),
        @SerializedName("name")
        val name: String = "",
        @SerializedName("score")
        val score: List<String> = listOf()
    ) {
        /**
         * overs, score and wkts are strings, so a caller needing numbers must parse them, for
         * example "12.3" overs, and must also handle the empty default.
         */
        data class Inning(
            @SerializedName("overs")
            val overs: String = "",
            @SerializedName("score")
            val score: String = "",
            @SerializedName("wkts")
            val wkts: String = ""
        )
    }

    data class BowTeam(
        @SerializedName("id")
        val id: String = "",
        @SerializedName("innings")
        val innings: List<Inning> = listOf(),
        @SerializedName("name")
        val name: String = "",
        @SerializedName("score")
        val score: List<String> = listOf()
    ) {
        /**
         * Differs from BatTeam.Inning only by currentbowlteamscore, so the two Inning types are
         * distinct and one cannot be passed where the other is expected.
         */
        data class Inning(
            @SerializedName("currentbowlteamscore")
            val currentbowlteamscore: String = "",
            @SerializedName("overs")
            val overs: String = "",
            @SerializedName("score")
            val score: String = "",
            @SerializedName("wkts")
            val wkts: String = ""
        )
    }

    /**
     * Times, state and status are kept as raw strings with no format checked here.
     */
    data class Header(
        @SerializedName("dn")
        val dn: String = "",
        @SerializedName("end_time")
        val endTime: String = "",
        @SerializedName("match_desc")
        val matchDesc: String = "",
        @SerializedName("start_time")
        val startTime: String = "",
        @SerializedName("state")
        val state: String = "",
        @SerializedName("state_title")
        val stateTitle: String = "",
        @SerializedName("status")
        val status: String = "",
        @SerializedName("type")
        val type: String = ""
    )

    /**
     * Team1 and Team2 have identical fields but are separate types, so code shared by both teams
     * must accept each type or map one onto the other.
     */
    data class Team1(
        @SerializedName("flag")
        val flag: String = "",
        @SerializedName("id")
        val id: String = "",
        @SerializedName("name")
        val name: String = "",
        @SerializedName("s_name")
        val sName: String = ""
    )

    data class Team2(
        @SerializedName("flag")
        val flag: String = "",
        @SerializedName("id")
        val id: String = "",
        @SerializedName("name")
        val name: String = "",
        @SerializedName("s_name")
        val sName: String = ""
    )

    /**
     * lat and long are strings, so they must be parsed before use as coordinates, with the empty
     * string meaning the key was missing.
     */
    data class Venue(
        @SerializedName("lat")
        val lat: String = "",
        @SerializedName("location")
        val location: String = "",
        @SerializedName("long")
        val long: String = "",
        @SerializedName("name")
        val name: String = "",
        @SerializedName("timezone")
        val timezone: String = ""
    )
}
