package cricket.swag.live.line.models

/**
 * Holds one prediction question with its innings, over number, options and type.
 */
data class PredictQn(
    val innings: Int,
    val lookFor: String,
    val options: String,
    val over_no: Int,
    val qn: String,
    val qn_id: Int,
    val type: Int
)
