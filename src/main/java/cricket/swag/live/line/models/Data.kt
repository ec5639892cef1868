/*
 * Holds an id and two text values, yesText and text, each read from the same-named key.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

data class Data(

    @field:SerializedName("yesText")
    val yesText: String = "",

    @field:SerializedName("text")
    val text: String = "",

    @field:SerializedName("id")
    val id: Int = 0
)
