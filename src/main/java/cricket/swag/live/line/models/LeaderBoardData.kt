/*
 * One leaderboard entry per user, with rank, points, wins, attempts and a myScore flag.
 */
package cricket.swag.live.line.models

data class LeaderBoardData(
    val attempts: Int,
    val display_name: String,
    val points: Int,
    val rank: Int,
    val user_id: Int,
    val wins: Int,
    val myScore: Boolean,
)
