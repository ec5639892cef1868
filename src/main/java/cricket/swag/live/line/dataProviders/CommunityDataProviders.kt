/*
 * Turns the community, news, slider, team and live-score endpoints of CommunityAPI into
 * asynchronous calls that report through a ResponseCallback. Every method builds the service from
 * the shared Retrofit client held by AppController, enqueues the call and returns at once, and the
 * answer arrives later in onFailure or onResponse. A transport or parsing failure goes to onError,
 * and a non-null body goes to onSuccess. The class holds no state, so a fresh instance per request
 * works as well as a shared one. A null body is reported as an error only by getComments and
 * postComment; the other methods call neither callback for it.
 */
package cricket.swag.live.line.dataProviders

import com.google.gson.Gson

import cricket.swag.live.line.apiProvider.CommunityAPI
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.CommentsResponse
import cricket.swag.live.line.models.GenericResponse
import cricket.swag.live.line.models.Matches
import cricket.swag.live.line.models.News
import cricket.swag.live.line.models.PostData
import cricket.swag.live.line.models.SliderItem
import cricket.swag.live.line.models.TeamResponse
import cricket.swag.live.line.utility.AppController

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * this class contains business logic related to community posts, comments, news, sliders and live scores
 */

class CommunityDataProviders {

    // api to fetch one match from the live score host
    fun getMatchById(matchId: String, callback: ResponseCallback<Matches>) {
        // Retrofit builds a new CommunityAPI proxy on every call but caches each parsed interface
        // method, so repeating create stays cheap; matchId is the id in string form, as
        // FullScoreCardActivity passes MATCH_ID.toString().
        AppController.getInstance().basicRetrofitClient.create(CommunityAPI::class.java).getMatchById(matchId).enqueue(object : Callback<Matches> {
            // Connection errors, timeouts, cancellation and a body Gson cannot convert all arrive
            // here, and the throwable is handed on unchanged.
            override fun onFailure(call: Call<Matches>, t: Throwable) {
                callback.onError(t)
            }

            // Retrofit also calls this for error statuses such as 404 or 500, because any received
            // HTTP answer counts as a response.
            override fun onResponse(call: Call<Matches>, response: Response<Matches>) {
                // body() is null for a status outside 2xx and for 204 or 205, and then neither
                // callback runs for this match.
                if (response.body() != null) {
                    // The !! cannot throw here, because body() returns the same stored object that
                    // was just checked.
                    callback.onSuccess(response.body()!!)
                }
            }
        })
    }

    // api to fetch the matches of the home list from the live score host
    fun getMatches(callback: ResponseCallback<List<Matches>>) {
        // Takes no arguments, and the list is handed on in the order the server sent it, with no
        // sorting or filtering here.
        AppController.getInstance().basicRetrofitClient.create(CommunityAPI::class.java).getMatches().enqueue(object : Callback<List<Matches>> {
            override fun onFailure(call: Call<List<Matches>>, t: Throwable) {
                callback.onError(t)
            }

            // A list that is present but empty still counts as a body and reaches onSuccess, so
            // callers must handle an empty list themselves.
            override fun onResponse(call: Call<List<Matches>>, response: Response<List<Matches>>) {
                if (response.body() != null) {
                    callback.onSuccess(response.body()!!)
                }
            }
        })
    }

    // api to fetch every match from the live score host
    fun getAllMatches(callback: ResponseCallback<List<Matches>>) {
        // Identical to getMatches apart from the CommunityAPI method it calls; both deliver a
        // List<Matches>.
        AppController.getInstance().basicRetrofitClient.create(CommunityAPI::class.java).getAllMatches().enqueue(object : Callback<List<Matches>> {
            override fun onFailure(call: Call<List<Matches>>, t: Throwable) {
                callback.onError(t)
            }

            override fun onResponse(call: Call<List<Matches>>, response: Response<List<Matches>>) {
                if (response.body() != null) {
                    callback.onSuccess(response.body()!!)
                }
            }
        })
    }

    // api to fetch live slider items
    fun getSliders(callback: ResponseCallback<SliderItem>) {
        // Unlike the match calls, the result is a single SliderItem object rather than a list.
        AppController.getInstance().basicRetrofitClient.create(CommunityAPI::class.java).getLiveLineSliders().enqueue(object : Callback<SliderItem> {
            override fun onFailure(call: Call<SliderItem>, t: Throwable) {
                callback.onError(t)
            }

            override fun onResponse(call: Call<SliderItem>, response: Response<SliderItem>) {
                if (response.body() != null) {
                    callback.onSuccess(response.body()!!)
                }
            }
        })
    }

    // api to fetch one page of news
    fun getNewsData(pageNum: Int, callback: ResponseCallback<News>) {
        // pageNum is passed straight through with no check, so which number is the first page and
        // what an out-of-range page returns are decided by the server.
        AppController.getInstance().basicRetrofitClient.create(CommunityAPI::class.java).getNewsData(pageNum).enqueue(object : Callback<News> {
            override fun onFailure(call: Call<News>, t: Throwable) {
                callback.onError(t)
            }

            override fun onResponse(call: Call<News>, response: Response<News>) {
                if (response.body() != null) {
                    callback.onSuccess(response.body()!!)
                }
            }
        })
    }

    // api to fetch the teams for notifications
    fun getTeams(callback: ResponseCallback<TeamResponse>) {
        AppController.getInstance().basicRetrofitClient.create(CommunityAPI::class.java).getTeams().enqueue(object : Callback<TeamResponse> {
            override fun onFailure(call: Call<TeamResponse>, t: Throwable) {
                callback.onError(t)
            }

            override fun onResponse(call: Call<TeamResponse>, response: Response<TeamResponse>) {
                if (response.body() != null) {
                    callback.onSuccess(response.body()!!)
                }
            }
        })
    }

    // api to fetch one page of community posts
    fun fetchPost(pageNum: Int, userId: String, callback: ResponseCallback<PostData>) {
        // Arguments go to fetchPost in the order received, page first and then userId.
        AppController.getInstance().basicRetrofitClient.create(CommunityAPI::class.java).fetchPost(pageNum, userId).enqueue(object : Callback<PostData> {
            override fun onFailure(call: Call<PostData>, t: Throwable) {
                callback.onError(t)
            }

            override fun onResponse(call: Call<PostData>, response: Response<PostData>) {
                if (response.body() != null) {
                    callback.onSuccess(response.body()!!)
                }
            }
        })
    }

    // api to fetch the trending posts
    fun fetchTrendingPosts(userId: String, callback: ResponseCallback<PostData>) {
        // Takes no page number, unlike fetchPost, yet returns the same PostData type.
        AppController.getInstance().basicRetrofitClient.create(CommunityAPI::class.java).fetchTrendingPost(userId).enqueue(object : Callback<PostData> {
            override fun onFailure(call: Call<PostData>, t: Throwable) {
                callback.onError(t)
            }

            override fun onResponse(call: Call<PostData>, response: Response<PostData>) {
                if (response.body() != null) {
                    callback.onSuccess(response.body()!!)
                }
            }
        })
    }

    // api to perform action like & dislike on any given post
    fun performAction(userId: String, postId: String, like: Int, likeType: Int, callback: ResponseCallback<GenericResponse>) {
        // like and likeType are plain Ints passed on as given; their meaning is not checked here.
        AppController.getInstance().basicRetrofitClient.create(CommunityAPI::class.java).performAction(userId, postId, like, likeType).enqueue(object : Callback<GenericResponse> {
            override fun onFailure(call: Call<GenericResponse>, t: Throwable) {
                callback.onError(t)
            }

            override fun onResponse(call: Call<GenericResponse>, response: Response<GenericResponse>) {
                if (response.body() != null) {
                    callback.onSuccess(response.body()!!)
                }
            }
        })
    }

    // api to fetch one page of comments of a post
    fun getComments(pageNum: Int, postId: String, callback: ResponseCallback<CommentsResponse>) {
        // The page goes before the post id, in the same order as this method's parameters.
        AppController.getInstance().basicRetrofitClient.create(CommunityAPI::class.java).fetchComments(pageNum, postId).enqueue(object : Callback<CommentsResponse> {
            override fun onFailure(call: Call<CommentsResponse>, t: Throwable) {
                callback.onError(t)
            }

            override fun onResponse(call: Call<CommentsResponse>, response: Response<CommentsResponse>) {
                if (response.body() != null) {
                    callback.onSuccess(response.body()!!)
                } else {
                    // Here a missing body becomes an HttpException, which carries the status code
                    // and message of the response, so the caller learns of a failed status through
                    // onError.
                    callback.onError(HttpException(response))
                }
            }
        })
    }

    // api to post a comment; the server expects the user id before the post id
    fun postComment(userName: String, postId: String, userId: String, comment: String, callback: ResponseCallback<PostData>) {
        // postId and userId trade places between this method's parameters and the API call, so
        // callers keep passing the post id before the user id.
        AppController.getInstance().basicRetrofitClient.create(CommunityAPI::class.java).postComment(userName, userId, postId, comment).enqueue(object : Callback<PostData> {
            override fun onFailure(call: Call<PostData>, t: Throwable) {
                callback.onError(t)
            }

            override fun onResponse(call: Call<PostData>, response: Response<PostData>) {
                if (response.body() != null) {
                    callback.onSuccess(response.body()!!)
                } else {
                    // Same handling as getComments: a missing body reaches onError as an
                    // HttpException.
                    callback.onError(HttpException(response))
                }
            }
        })
    }

    // api to upload a post with the image file at path; tags go as a JSON array
    fun uploadImage(path: String, mimeType: String, post: String, tags: Array<String>, userId: String,
                    userName: String, isMultimedia: Int, callback: ResponseCallback<GenericResponse>) {
        // The File is only wrapped here; its bytes are read when OkHttp writes the request, so a
        // missing or unreadable path surfaces later through onError rather than as an exception
        // from this method.
        val file = File(path)
        // The part is sent under the form name file, with the last segment of path as its
        // filename; MediaType.parse returns null for a malformed mimeType, and the part then has
        // no content type.
        val filePart = MultipartBody.Part.createFormData("file", file.name, RequestBody.create(MediaType.parse(mimeType), file))
        // Every other field goes as a text/plain part; tags are serialised by Gson, so
        // arrayOf("ipl", "final") is sent as ["ipl","final"], and isMultimedia 1 is sent as the
        // text 1.
        AppController.getInstance().basicRetrofitClient.create(CommunityAPI::class.java).uploadImage(filePart, text(post), text(Gson().toJson(tags)), text(userId), text(userName),
                text(isMultimedia.toString())).enqueue(object : Callback<GenericResponse> {
            override fun onFailure(call: Call<GenericResponse>, t: Throwable) {
                callback.onError(t)
            }

            override fun onResponse(call: Call<GenericResponse>, response: Response<GenericResponse>) {
                if (response.body() != null) {
                    callback.onSuccess(response.body()!!)
                }
            }
        })
    }

    /**
     * Wraps a string as a text/plain body made of the raw characters of value, with no quoting
     * added.
     */
    private fun text(value: String): RequestBody = RequestBody.create(MediaType.parse("text/plain"), value)
}
