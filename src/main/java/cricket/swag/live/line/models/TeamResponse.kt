/*
 * Gson response holding a message, a status code and a nullable list of nullable TeamItem entries.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class TeamResponse(

	@field:SerializedName("msg")
	val msg: String = "",

	@field:SerializedName("data")
	val data: List<TeamItem?>?,

	@field:SerializedName("status")
	val status: Int=0
)
