package cricket.swag.live.line.dataProviders

import cricket.swag.live.line.apiProvider.QuizAPI
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.GenericResponse
import cricket.swag.live.line.utility.AppController

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * this class contains business logic related to the quiz token and feedback
 */

class QuizDataProvider {


    // api to generate quiz token
    fun getToken(callback: ResponseCallback<GenericResponse>) {
        // The proxy is rebuilt for each request from the shared basic client.
        AppController.getInstance().basicRetrofitClient.create(QuizAPI::class.java)
                .getQuizToken().enqueue(object : Callback<GenericResponse> {
                    override fun onFailure(call: Call<GenericResponse>, t: Throwable) {
                        // Transport or conversion failures reach onError here; HTTP error codes
                        // reach it from onResponse.
                        callback.onError(t)
                    }

                    // A non-2xx status still lands here with body() null.
                    override fun onResponse(call: Call<GenericResponse>, response: Response<GenericResponse>) {
                        // A null body is reported through onError, so the caller's callback
                        // always fires.
                        if (response.body() != null) {
                            callback.onSuccess(response.body()!!)
                        } else {
                            callback.onError(HttpException(response))
                        }
                    }

                })
    }

    // api to post quiz Feedback
    fun postQuizFeedBack(feedback: String, callback: ResponseCallback<GenericResponse>) {

        // Feedback is sent as a form field; an empty string is still posted.
        AppController.getInstance().basicRetrofitClient.create(QuizAPI::class.java).postQuizFeedback(feedback).enqueue(object : Callback<GenericResponse> {
            override fun onFailure(call: Call<GenericResponse>, t: Throwable) {
                // Failures are handed straight to the caller without retry.
                callback.onError(t)
            }

            // A response with an error status arrives here with no body.
            override fun onResponse(call: Call<GenericResponse>, response: Response<GenericResponse>) {
                // With no body, onError runs.
                if (response.body() != null) {
                    callback.onSuccess(response.body()!!)
                } else {
                    callback.onError(HttpException(response))
                }
            }

        })
    }
}
