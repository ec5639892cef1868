/*
 * Wraps one comments reply: a message, a status code and a nullable list of Comments.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class CommentsResponse(

    @field:SerializedName("msg")
    val msg: String = "",

    @field:SerializedName("data")
    val data: List<Comments>?,

    @field:SerializedName("status")
    val status: Int = 0
)
