/*
 * Carries one chat room's data between JSON and Kotlin through Gson, each property bound to a key.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

/**
 * Keys differ for roomTitle (roomName) and chatMessage (chatHistory); users and chatMessage lack
 * defaults, so constructor callers must pass them, possibly null.
 */
data class RoomItem(
    @SerializedName("userCount")
    var userCount: Int = 0,
    @SerializedName("roomId")
    val roomId: String = "",
    @SerializedName("roomName")
    var roomTitle: String = "",
    @SerializedName("pinMsg")
    var pinMsg: String = "",
    @SerializedName("roomImage")
    var roomImage: String = "",
    @SerializedName("roomLang")
    val roomLang: String = "",
    @SerializedName("matchId")
    val matchId: String = "0",
    @SerializedName("time")
    val time:Long=0,
    @SerializedName("users")
    var users: List<UsersItem>?,
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("chatHistory")
    var chatMessage: ArrayList<ChatMessage>?
)
