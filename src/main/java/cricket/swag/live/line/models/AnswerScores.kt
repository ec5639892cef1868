/*
 * Groups an answer with the bot's and the user's integer scores.
 */
package cricket.swag.live.line.models

data class AnswerScores(
    val answer: Int,
    val botScore: Int,
    val userScore: Int
)
