/*
 * Carries one chat message for Gson mapping, with each wire key equal to its property name.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

/**
 * Each property has a default, so a message can be built with no arguments.
 */
data class ChatMessage(
    @SerializedName("msg")
    val msg: String = "",

    @SerializedName("time")
    val time: Long = 0,

    @SerializedName("userName")
    val userName: String = "",

    @SerializedName("userId")
    val userId: String = "",

    @SerializedName("roomId")
    val roomId: String = "",

    @SerializedName("status")
    val status: Int = 0,

    @SerializedName("userCount")
    val userCount: Int = 0
)
