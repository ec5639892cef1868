package cricket.swag.live.line.apiProvider

import cricket.swag.live.line.models.GenericResponse

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * set of api calls which are required while fetching the data of quiz
 */

interface QuizAPI {

  // api to fetch the quiz token
  @GET("/apis/fetch/token")
  fun getQuizToken(): Call<GenericResponse>

  // api to post the quiz feedback
  @FormUrlEncoded
  @POST("/apis/quizFeedback")
  fun postQuizFeedback(@Field("feedback") feedBack: String): Call<GenericResponse>
}
