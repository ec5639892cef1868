/*
 * Gson model for a user with an image, a name and a numeric id, each empty or zero when absent.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class UsersItem(

	@field:SerializedName("userImage")
	val userImage: String = "",

	@field:SerializedName("userName")
	val userName: String = "",

	@field:SerializedName("userId")
	val userId: Int = 0
)
