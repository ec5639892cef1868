/*
 * Login reply that Gson reads from the msg, data and status keys, where data holds plain strings.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class LoginResponse(

    @field:SerializedName("msg")
    val msg: String = "",

    @field:SerializedName("data")
    val data: List<String>,

    @field:SerializedName("status")
    val status: Int = 0
)
