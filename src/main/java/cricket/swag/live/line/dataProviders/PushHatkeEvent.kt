/*
 * Sends one analytics event through HatkeTrackerAPI and reports the outcome to the caller's
 * ResponseCallback asynchronously.
 */
package cricket.swag.live.line.dataProviders

import cricket.swag.live.line.apiProvider.HatkeTrackerAPI
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.GenericResponse
import cricket.swag.live.line.models.HatkeAnalyticModel
import cricket.swag.live.line.utility.AppController

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * this class is responsible in creating connection between the app and server & transfer the analytics event data to the server
 */

class PushHatkeEvent {

    fun pushHatkeEvent(hatkeEvent: HatkeAnalyticModel, callback: ResponseCallback<GenericResponse>) {
        // A new HatkeTrackerAPI proxy is built from the shared client on each call; enqueue
        // returns at once and the result arrives below.
        AppController.getInstance().basicRetrofitClient.create(HatkeTrackerAPI::class.java).sendHatkeEvent(hatkeEvent).enqueue(object : Callback<GenericResponse> {
            override fun onFailure(call: Call<GenericResponse>, t: Throwable) {
                // Network or conversion errors reach the caller unchanged.
                callback.onError(t)
            }

            override fun onResponse(call: Call<GenericResponse>,
                                    response: Response<GenericResponse>) {
                if (response.body() != null) {
                    // The parsed GenericResponse is passed on as-is.
                    callback.onSuccess(response.body()!!)
                }
            }
        })
    }
}
