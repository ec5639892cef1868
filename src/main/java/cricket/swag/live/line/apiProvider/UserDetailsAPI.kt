package cricket.swag.live.line.apiProvider

import cricket.swag.live.line.models.GenericResponse
import cricket.swag.live.line.models.LoginResponse
import cricket.swag.live.line.models.MatchListResponse
import cricket.swag.live.line.models.PopupData
import cricket.swag.live.line.models.PredictionsLeaderBoard
import cricket.swag.live.line.models.ScratchCardResponse
import cricket.swag.live.line.models.TeamName

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * set of api calls which are required while fetching the data of user
 */

interface UserDetailsAPI {
    // api to push the app details to the server
    @FormUrlEncoded
    @POST("/api/push_app_details")
    fun getUserId(@Field("email") email: String, @Field("source") installSource: String,@Field("android_id")androidId:String,
                  @Field("name") name:String,@Field("appV")appVersion:String,@Field("osV")osVersion:String,@Field("phoneModel")phoneModel:String): Call<GenericResponse>

    // api to fetch profile details of the user
    @GET("/apis/fetch/profile")
    fun getUserProfile(): Call<LoginResponse>

    // api to fetch all matches
    @GET("/apis/fetch/allMatches")
    fun getAllMatches(): Call<MatchListResponse>

    // api to fetch app version
    @GET("/api/get_app_v_cric")
    fun getLiveAppVersion(): Call<GenericResponse>

    /**
     * No parameters are sent; the server decides which popup is returned.
     */
    @GET("/apis/get_popup")
    fun getPopup(): Call<PopupData>

    // collaborations apis

    // API to send app token to our server
    @FormUrlEncoded
    @POST("/apis/setapptoken")
    fun setAppToken(@Field("android_id") androidId: String, @Field("app_token") appToken: String): Call<GenericResponse>

    // api to send source to our server
    @FormUrlEncoded
    @POST("/apis/setsource")
    fun setSource(@Field("android_id") androidId: String, @Field("source") source: String): Call<GenericResponse>

    //  ----------------------------------------------------  Login related  ------------------------------


    // api to perform login option
    @FormUrlEncoded
    @POST("/apis/loginCric")
    fun logIn(@Field("phone") phone: String, @Field("android_id") androidId: String, @Field("hash") hash: String,
              @Field("time") time: String, @Field("referral") referral: String, @Field("user_name") userName: String, @Field("user_image") userImage: String): Call<LoginResponse>

    // api to perform log out option
    @GET("/apis/logoutCric")
    fun logOut(): Call<GenericResponse>

    // api to check whether offer is claimed or not
    @FormUrlEncoded
    @POST("/apis/chekOfferClaim")
    fun checkOfferClaim(@Field("android_id") androidId: String, @Field("offer") offer: String): Call<GenericResponse>

    // api to update offer claim status
    @FormUrlEncoded
    @POST("/apis/updateClaimedOffer")
    fun updateClaimedOffer(@Field("android_id") androidId: String, @Field("offer") offer: String): Call<GenericResponse>

    // api to fetch the token for predictions
    @GET("/apis/fetch/token")
    fun fetchTokenForPredict(): Call<GenericResponse>


    // api to post feedback
    @FormUrlEncoded
    @POST("/apis/post_feedback")
    fun sendFeedback(@Field("rating") rating: Int, @Field("android_id") androidId: String,
                     @Field("feedback") feedback: String, @Field("email") email: String, @Field("number") number: String): Call<String>

    // api to update user name on server
    @FormUrlEncoded
    @POST("/apis/updateName")
    fun updateUserName(@Field("user_name") userName: String, @Field("android_id") androidId: String): Call<GenericResponse>

    // api to update user image on server
    @FormUrlEncoded
    @POST("/apis/updateImage")
    fun updateUserImage(@Field("user_image") userImage: String, @Field("android_id") androidId: String): Call<GenericResponse>


    // api to get the team name
    @GET("/apis/getteamname")
    fun getTeamName(): (Call<TeamName>)


    // apis of scratch card *********************************************************************************

    @GET("/apis/getScratchCards")
    fun getScratchCards(): (Call<ScratchCardResponse>)


    /**
     * Sent form-encoded, so scratchId travels as its decimal text, e.g. 42 becomes scratch_id=42.
     */
    @FormUrlEncoded
    @POST("/apis/claimScratchCard")
    fun claimScratchCard(@Field("scratch_id") scratchId: Int): (Call<GenericResponse>)



    // apis of Swag Points - Swag Coins ****************************************************************
    @GET("/apis/fetch/couponCode")
    fun redeemSwagPoints(@Query("matchId") matchId: String): (Call<GenericResponse>)


    // apis for prediction season **********************************************************************

    @GET("/apis/get/leaderboard")
    fun fetchLeaderBoardData(@Query("matchId") matchId: String): Call<PredictionsLeaderBoard>

}
