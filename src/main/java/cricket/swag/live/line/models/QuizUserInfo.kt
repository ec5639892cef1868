/*
 * Holds user and bot names and levels, total question count and T.
 */
package cricket.swag.live.line.models

data class QuizUserInfo(
    val botLevel: Int,
    val botName: String,
    val userLevel: Int,
    val userName: String,
    val T: Long,
    val totalQuestions: Int,
)
