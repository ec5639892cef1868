/*
 * Reads a response whose data object keys each site entry by string, with msg and status.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class RedeemVoucherSites(
    @SerializedName("data")
    val data: Map<String, RedeemVoucherSitesDataObject>,
    @SerializedName("msg")
    val msg: String = "",
    @SerializedName("status")
    val status: Int = 0,
)
