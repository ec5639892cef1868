/*
 * Holds one team's score entry parsed by Gson, with annotations on the backing fields.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

/**
 * Key id fills teamId, the only non-text property.
 */
data class ScoreItem(

	@field:SerializedName("score")
	val score: String = "",

	@field:SerializedName("update_time")
	val updateTime: String = "",

	@field:SerializedName("mid")
	val mid: String = "",

	@field:SerializedName("team")
	val team: String = "",

	@field:SerializedName("id")
	val teamId: Int = 0,

	@field:SerializedName("prev_overs")
	val prevOvers: String = ""
)
