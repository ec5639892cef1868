/*
 * Slider list response read by Gson; data has no default and may be null.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class SliderItem(
	@SerializedName("msg")
	val msg: String = "",
	@SerializedName("data")
	val data: List<DataItem>?,
	@SerializedName("status")
	val status: Int = 0
)
