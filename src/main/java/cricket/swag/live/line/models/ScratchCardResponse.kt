/*
 * Models a scratch-card reply: an outer status and message wrap a nested Data record, and every
 * field has a default so Gson can fill missing keys.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class ScratchCardResponse(
    @SerializedName("data")
    val data: Data = Data(),
    @SerializedName("msg")
    val msg: String = "",
    @SerializedName("status")
    val status: Int = 0
) {
    data class Data(
        @SerializedName("scratch_id")
        val id: Int = 0,

        @SerializedName("amount")
        val amount: Int = 0,

        @SerializedName("end_time")
        val endTime: Int = 0,

        @SerializedName("start_time")
        val startTime: String = "",

        @SerializedName("status")
        val status: Int = 0,

        @SerializedName("unit")
        val unit: String = "",

        @SerializedName("site")
        val site: String = "",

        @SerializedName("code")
        val code: String = ""
    )
}
