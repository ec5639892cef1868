/*
 * Request body for quiz feedback, pairing a rating string with a free-text comment.
 */
package cricket.swag.live.line.quizFeature.interface_

data class FeedBackClass(val rating: String, val comment: String)
