package cricket.swag.live.line.dataProviders

import cricket.swag.live.line.apiProvider.FirebaseNotificationAPI
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.GenericResponse
import cricket.swag.live.line.utility.AppController

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * this class contains business logic related to the transaction of data
 */

public class FirebaseNotificationDataProvider {

    // api for subscribing to the topic
    fun subscibeToTopic(userId: String, subType: Int, subValue: Int, subTeam: String, callback: ResponseCallback<GenericResponse>) {
        // A new API proxy is created from the shared client on every call; the call runs off the
        // main thread through enqueue.
        AppController.getInstance().basicRetrofitClient.create(FirebaseNotificationAPI::class.java).subscribeToTopic(userId, subType, subValue, subTeam).enqueue(object : Callback<GenericResponse> {
            override fun onFailure(call: Call<GenericResponse>, t: Throwable) {
                // Network or parse failures reach the caller only through onError.
                callback.onError(t)
            }

            // Retrofit also calls onResponse for HTTP error codes, where body() is null.
            override fun onResponse(call: Call<GenericResponse>, response: Response<GenericResponse>) {
                // A null body (an HTTP error status) reaches the caller through onError.
                if (response.body() != null) {
                    callback.onSuccess(response.body()!!)
                } else {
                    callback.onError(HttpException(response))
                }
            }

        })
    }
}
