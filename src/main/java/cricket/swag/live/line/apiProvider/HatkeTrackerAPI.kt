package cricket.swag.live.line.apiProvider

import cricket.swag.live.line.models.GenericResponse
import cricket.swag.live.line.models.HatkeAnalyticModel

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * api required by the analytics tracker to send data
 */

interface HatkeTrackerAPI {

    // api to push an analytics event
    @POST("https://event-monitor.example/monitor/")
    fun sendHatkeEvent(@Body hatkeTrackingEvent: HatkeAnalyticModel): Call<GenericResponse>

}
