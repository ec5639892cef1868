package cricket.swag.live.line.apiProvider

import cricket.swag.live.line.models.GenericResponse

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * set of api calls which are required while fetching the data of Firebase Notification
 */

interface FirebaseNotificationAPI {

    // api to add a particular user to the given topic to start notification
    @FormUrlEncoded
    @POST("/apis/subscribetotopic")
    fun subscribeToTopic(@Field("uid") userId: String, @Field("sub_type") subType: Int, @Field("sub_value") subValue: Int, @Field("sub_team") subTeam: String): Call<GenericResponse>
}
