/*
 * Holds a bowler's name and nullable list of value strings from JSON.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class BowlerItem(
    @SerializedName("all_values")
    val allValues: List<String>?,

    @SerializedName("name")
    val name: String = ""
)
