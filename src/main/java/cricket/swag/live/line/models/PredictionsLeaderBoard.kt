/*
 * Holds a list of leaderboard entries with an integer status code.
 */
package cricket.swag.live.line.models

data class PredictionsLeaderBoard(
    val data: List<LeaderBoardData>,
    val status: Int,
)
