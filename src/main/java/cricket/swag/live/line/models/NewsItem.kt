/*
 * One news article with its image, time, title, body and tags, each kept as a plain string,
 * including the time and the tags.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class NewsItem(

	@field:SerializedName("img")
	val img: String = "",

	@field:SerializedName("time")
	val time: String = "",

	@field:SerializedName("title")
	val title: String = "",

	@field:SerializedName("body")
	val body: String = "",

	@field:SerializedName("tags")
	val tags: String = ""
)
