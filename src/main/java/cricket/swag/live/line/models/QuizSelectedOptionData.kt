/*
 * Records a chosen option and its timestamp, both held as strings.
 */
package cricket.swag.live.line.models

data class QuizSelectedOptionData(
    val option: String,
    val timestamp: String,
)
