/*
 * Maps one series entry read from JSON through Gson, with its dates kept as raw strings.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

/**
 * isSelected has no JSON name, so Gson reads and writes it under its own field name, and it is the
 * only mutable field.
 */
data class FixtureSeriesResponse(
    @SerializedName("category_type") val categoryType: String = "",
    @SerializedName("end_date") val endDate: String = "",
    @SerializedName("series_id") val seriesId: String = "",
    @SerializedName("series_name") val seriesName: String = "",
    @SerializedName("start_date") val startDate: String = "",
    var isSelected: Boolean = false
)
