/*
 * Gson wrapper holding a status code and a nullable list of possibly-null team entries.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class TeamName(

	@field:SerializedName("data")
	val data: List<TeamDataItem?>?,

	@field:SerializedName("status")
	val status: Int = 0
)
