/*
 * Request body Gson serializes when a user moves from oldRoomId to newRoomId within a match, along
 * with the room language.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class SwitchRoomRequest(
    @SerializedName("userName")
    val userName: String = "",
    @SerializedName("userId")
    val userId: String = "",
    @SerializedName("oldRoomId")
    val oldRoomId: String = "",
    @SerializedName("newRoomId")
    val newRoomId: String = "",
    @SerializedName("matchId")
    val matchId: Int = 0,
    @SerializedName("roomLang")
    val roomLang: String = "",
)
