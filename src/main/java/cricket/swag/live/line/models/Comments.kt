package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

/**
 * Property names differ from the wire keys: "comment" fills msg, "timestamp" fills time, "post_id"
 * fills postId and "user_name" fills userName.
 */
data class Comments(

    @SerializedName("comment")
    val msg: String = "",

    @SerializedName("timestamp")
    val time: Long = 0,

    @SerializedName("userId")
    val userId: String = "",

    @SerializedName("post_id")
    val postId: String = "",

    @SerializedName("user_name")
    val userName: String = ""
)
