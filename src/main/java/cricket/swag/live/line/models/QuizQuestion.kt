/*
 * Models a quiz question with four options, question text and a timestamp; since every parameter
 * has a default, Gson can build it with absent keys left at those defaults.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class QuizQuestion(
    @SerializedName("options")
    val options: Options = Options(),
    @SerializedName("question")
    val question: String = "",
    @SerializedName("timestamp")
    val timestamp: Long = 0,
) {
    /**
     * Reads an options object keyed "0" to "3" into four string fields.
     */
    data class Options(
        @SerializedName("0")
        val x0: String = "",
        @SerializedName("1")
        val x1: String = "",
        @SerializedName("2")
        val x2: String = "",
        @SerializedName("3")
        val x3: String = "",
    )
}
