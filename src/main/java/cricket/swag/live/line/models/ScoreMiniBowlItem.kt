/*
 * Carries one JSON entry as eight strings mapped by Gson; since every parameter has a default, a
 * key missing from the payload leaves an empty string.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class ScoreMiniBowlItem(
	@SerializedName("r")
	val r: String = "",
	@SerializedName("update_time")
	val updateTime: String = "",
	@SerializedName("w")
	val w: String = "",
	@SerializedName("name")
	val name: String = "",
	@SerializedName("mid")
	val mid: String = "",
	@SerializedName("id")
	val id: String = "",
	@SerializedName("m")
	val m: String = "",
	@SerializedName("o")
	val o: String = ""
)
