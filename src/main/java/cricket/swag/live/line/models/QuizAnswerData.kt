/*
 * Wraps a single answer string as its only property.
 */
package cricket.swag.live.line.models

data class QuizAnswerData(
    val answer: String,
)
