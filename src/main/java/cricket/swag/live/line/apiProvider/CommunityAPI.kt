package cricket.swag.live.line.apiProvider

import cricket.swag.live.line.models.CommentsResponse
import cricket.swag.live.line.models.GenericResponse
import cricket.swag.live.line.models.Matches
import cricket.swag.live.line.models.News
import cricket.swag.live.line.models.PostData
import cricket.swag.live.line.models.SliderItem
import cricket.swag.live.line.models.TeamResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * set of api calls which are required while fetching the data of community posts
 */

public interface CommunityAPI {

    // api to fetch all news details
    @GET("/apis/get_news_data")
    fun getNewsData(@Query("pageNum") pageNum: Int): Call<News>

    // api to fetch the trending posts
    @GET("/apis/fetch/trendingposts")
    fun fetchTrendingPost(@Query("user_id") userId: String): Call<PostData>

    // api to fetch all community posts
    @FormUrlEncoded
    @POST("/apis/fetch/v2/communitypost")
    fun fetchPost(@Field("page_num") pageNum: Int, @Field("user_id") userId: String): Call<PostData>

    // api to perform action like & dislike on any given post
    @FormUrlEncoded
    @POST("/apis/community/postaction")
    fun performAction(@Field("user_id") userId: String, @Field("post_id") postId: String, @Field("like") like: Int, @Field("like_type") likeType: Int): Call<GenericResponse>

    // api to perform search with #hastag
    @FormUrlEncoded
    @POST("/apis/fetch/searchcommunitypost")
    fun searchPost(@Field("page_num") pageNum: Int, @Field("hashtag") hashtag: String, @Field("user_id") userId: String): Call<PostData>

    // api to upload image of any post to the server
    @Multipart
    @POST("/apis/uploads/community/post")
    fun uploadImage(@Part file: MultipartBody.Part, @Part("post") post: RequestBody, @Part("tags") tags: RequestBody,
                    @Part("uid") userId: RequestBody, @Part("user_name") userName: RequestBody,
                    @Part("isMultimedia") isMultimedia: RequestBody): Call<GenericResponse>

    // api to fetch live slider items
    @GET("/apis/get_inline_slideshow")
    fun getLiveLineSliders(): (Call<SliderItem>)

    //  ---------------------------------- api's required for the live score --------------------------------


    @GET("https://live-scores.example/?match=all_literally")
    fun getAllMatches(): Call<List<Matches>>

    /**
     * Same host as getAllMatches but without the match query, so the server picks which matches
     * are listed.
     */
    @GET("https://live-scores.example/")
    fun getMatches(): Call<List<Matches>>

    /**
     * Retrofit appends matchId as ?match=..., giving one Matches object rather than a list as the
     * other two calls return.
     */
    @GET("https://live-scores.example/")
    fun getMatchById(@Query("match") matchId: String): Call<Matches>


    /**
     * A relative path, unlike the three calls above, so it resolves against the Retrofit client's
     * base URL and not the live score host.
     */
    @GET("/apis/getteamsfornotification")
    fun getTeams(): (Call<TeamResponse>)


    // .......................................... share comments ....

    @FormUrlEncoded
    @POST("/apis/get_cric_comments")
    fun fetchComments(@Field("page_num") pageNum: Int, @Field("post_id") postId: String): Call<CommentsResponse>


    /**
     * The response is parsed as PostData, not CommentsResponse, so callers read the result with
     * the post model.
     */
    @FormUrlEncoded
    @POST("/apis/cric/comments")
    fun postComment(@Field("userName") userName: String, @Field("user_id") userId: String,
                    @Field("post_id") postId: String, @Field("comment") comment: String): Call<PostData>


}
