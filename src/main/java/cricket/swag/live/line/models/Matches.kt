/*
 * Holds one match's live feed sections as Gson reads them under their JSON names, and sorts
 * matches by static priority.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class Matches(

    @field:SerializedName("mid")
    val matchId: Int = 0,

    @field:SerializedName("score")
    var score: List<ScoreItem>?,

    @field:SerializedName("all_static")
    var allStatic: List<AllStaticItem>?,

    @field:SerializedName("scoreMiniBowl")
    var scoreMiniBowl: List<ScoreMiniBowlItem>?,

    @field:SerializedName("toss")
    var toss: List<TossItem>?,

    @field:SerializedName("scoreMiniBat")
    var scoreMiniBat: List<ScoreMiniBatItem>?,

    @field:SerializedName("compSB")
    var completeScoreBoard: List<FullScoreResponse>,
): Comparable<Matches> {
    /**
     * Higher priority sorts first: priorities 5 and 2 give 2-5=-3, placing the 5 first; both
     * allStatic lists must be non-null and non-empty.
     */
    override fun compareTo(other: Matches): Int {
        return other.allStatic!![0].priority - allStatic!![0].priority
    }
}
