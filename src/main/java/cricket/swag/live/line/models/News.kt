/*
 * News reply: a status, a message and a nullable list whose items may also be null.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class News(

	@field:SerializedName("data")
	val data: List<NewsItem?>?,

	@field:SerializedName("status")
	val status: Int = 0,

	@field:SerializedName("msg")
	val msg: String = ""
)
