/*
 * Retrofit service that POSTs a FeedBackClass as the request body to quizFeedback and returns a
 * GenericResponse call.
 */
package cricket.swag.live.line.quizFeature.interface_

import cricket.swag.live.line.models.GenericResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ParentInterface {
    @POST("quizFeedback")
    fun addFeedBack(@Body newFeedBack: FeedBackClass): Call<GenericResponse>
}
