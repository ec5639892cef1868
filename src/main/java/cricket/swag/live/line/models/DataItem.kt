/*
 * Describes one item with a title, short and long text, button text and an image string, all
 * mapped by Gson.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

/**
 * The text fields default to empty strings, while route defaults to -1.
 */
data class DataItem(

    @field:SerializedName("longtext")
    val longtext: String = "",

    @field:SerializedName("btntext")
    val btntext: String = "",

    @field:SerializedName("img")
    val img: String = "",

    @field:SerializedName("shorttext")
    val shorttext: String = "",

    @field:SerializedName("title")
    val title: String = "",

    @field:SerializedName("route")
    val route: Int = -1
)
