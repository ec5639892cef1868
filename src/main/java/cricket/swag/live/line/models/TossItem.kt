/*
 * Gson model for a toss record; every field, update_time included, is a string that defaults to
 * empty when absent.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class TossItem(

	@field:SerializedName("update_time")
	val updateTime: String = "",

	@field:SerializedName("toss_winner")
	val tossWinner: String = "",

	@field:SerializedName("mid")
	val mid: String = "",

	@field:SerializedName("toss_decision")
	val tossDecision: String = ""
)
