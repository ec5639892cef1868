/*
 * Gson model for one team entry; any missing JSON key leaves its field at the empty or zero
 * default.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class TeamDataItem(

	@field:SerializedName("value")
	val value: String = "",

	@field:SerializedName("key")
	val key: String = "",

	@field:SerializedName("id")
	val id: Int = 0,

	@field:SerializedName("img")
	val img: String = ""
)
