/*
 * Pairs a message and status with a nullable list of PostItem entries from JSON.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class PostData(
    @SerializedName("msg")
    val msg: String = "",
    @SerializedName("data")
    val `data`: List<PostItem>?,
    @SerializedName("status")
    val status: Int = 0
)
