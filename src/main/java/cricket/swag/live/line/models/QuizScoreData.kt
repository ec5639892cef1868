/*
 * Pairs the user's score with the bot's score, both kept as strings.
 */
package cricket.swag.live.line.models

data class QuizScoreData(
    val userScore: String,
    val botScore: String,
)
