/*
 * Gson-annotated payload naming a user, a room and the room language, each defaulting to empty
 * text.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class JoinRoomRequest(
    @SerializedName("userName")
    val userName: String = "",
    @SerializedName("userId")
    val userId: String = "",
    @SerializedName("roomId")
    val roomId: String = "",
    @SerializedName("roomLang")
    val roomLang: String = ""
)
