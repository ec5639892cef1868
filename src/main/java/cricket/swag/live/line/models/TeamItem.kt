/*
 * Gson model for a selectable team; isChecked is the only mutable field, so it can be toggled
 * after parsing.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class TeamItem(

	@field:SerializedName("team_type")
	val teamType: Int = 0,

	@field:SerializedName("team_id")
	val teamId: Int = 0,

	@field:SerializedName("team_name")
	val teamName: String = "",
	
	@field:SerializedName("checked")
	var isChecked: Boolean = false
)
