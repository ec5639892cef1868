/*
 * Holds a batsman's name, state and nullable list of value strings parsed from JSON.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class BatsmanItem(
    @SerializedName("all_values")
    val allValues: List<String>?,

    @SerializedName("name")
    val name: String = "",

    @SerializedName("state")
    val state: String = ""
)
