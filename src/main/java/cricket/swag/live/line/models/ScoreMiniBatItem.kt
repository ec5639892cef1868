/*
 * Holds one score record parsed by Gson, annotating backing fields and storing every value as a
 * String defaulting to empty.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

/**
 * Keys 6s and 4s, not valid Kotlin names, map to sixes and fours.
 */
data class ScoreMiniBatItem(

    @field:SerializedName("r")
    val r: String = "",

    @field:SerializedName("b")
    val b: String = "",

    @field:SerializedName("update_time")
    val updateTime: String = "",

    @field:SerializedName("strike")
    val strike: String = "",

    @field:SerializedName("name")
    val name: String = "",

    @field:SerializedName("mid")
    val mid: String = "",

    @field:SerializedName("id")
    val id: String = "",

    @field:SerializedName("6s")
    val sixes: String = "",

    @field:SerializedName("4s")
    val fours: String = ""
)
