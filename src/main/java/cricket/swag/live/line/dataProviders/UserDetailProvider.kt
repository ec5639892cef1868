/*
 * Turns the user, login, prediction and app-detail endpoints of UserDetailsAPI into asynchronous
 * calls. Each method except updateUserName takes a ResponseCallback, enqueues its request on the
 * shared Retrofit client from AppController and returns at once. A failure goes to onError and a
 * non-null body to onSuccess, while a null body calls neither callback. updateUserName takes no
 * callback and only writes the outcome to the log under the companion's TAG. The class keeps no
 * state of its own.
 */
package cricket.swag.live.line.dataProviders

import android.content.Context
import android.util.Log

import cricket.swag.live.line.apiProvider.UserDetailsAPI
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.GenericResponse
import cricket.swag.live.line.models.LoginResponse
import cricket.swag.live.line.models.MatchListResponse
import cricket.swag.live.line.models.PopupData
import cricket.swag.live.line.models.PredictionsLeaderBoard
import cricket.swag.live.line.models.TeamName
import cricket.swag.live.line.utility.AppController

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * this class contains business logic related to the user: registration, login, profile, predictions and app details
 */

class UserDetailProvider {

    // api to send the install source to the server
    fun setSource(androidId: String, source: String, callback: ResponseCallback<GenericResponse>) {
        // Both strings go to the API unchanged and in the order received.
        AppController.getInstance().basicRetrofitClient.create(UserDetailsAPI::class.java).setSource(androidId, source).enqueue(object : Callback<GenericResponse> {
            // Transport errors, cancellation and a reply Gson cannot convert all arrive here and
            // go to the caller unchanged.
            override fun onFailure(call: Call<GenericResponse>, t: Throwable) {
                callback.onError(t)
            }

            override fun onResponse(call: Call<GenericResponse>, response: Response<GenericResponse>) {
                // A reply with a status outside 2xx has a null body, so this caller hears nothing
                // for it.
                if (response.body() != null) {
                    callback.onSuccess(response.body()!!)
                }
            }
        })
    }

    // api to send the app's push token to the server
    fun setAppToken(androidId: String, token: String, callback: ResponseCallback<GenericResponse>) {
        // token is sent as given, and an empty string is not filtered out here.
        AppController.getInstance().basicRetrofitClient.create(UserDetailsAPI::class.java).setAppToken(androidId, token).enqueue(object : Callback<GenericResponse> {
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

    // api to update user name on server; nothing waits for the reply, so it is only logged
    fun updateUserName(userName: String, androidId: String) {
        // The Call is enqueued and no reference to it is kept, so it cannot be cancelled from
        // here.
        AppController.getInstance().basicRetrofitClient.create(UserDetailsAPI::class.java).updateUserName(userName, androidId).enqueue(object : Callback<GenericResponse> {
            override fun onFailure(call: Call<GenericResponse>, t: Throwable) {
                // Only the message is logged, and a throwable with a null message is logged as the
                // text null.
                Log.e(TAG, "" + t.message)
            }

            override fun onResponse(call: Call<GenericResponse>, response: Response<GenericResponse>) {
                // A null body, as for an error status, is logged as the text null because of the
                // safe call and the string concatenation.
                Log.d(TAG, "" + response.body()?.msg)
            }
        })
    }

    // api to fetch profile details of the logged-in user
    fun getUserProfile(callback: ResponseCallback<LoginResponse>) {
        // Takes no arguments, so nothing passed here tells the server which user is asked about.
        AppController.getInstance().basicRetrofitClient.create(UserDetailsAPI::class.java).getUserProfile().enqueue(object : Callback<LoginResponse> {
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                callback.onError(t)
            }

            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                if (response.body() != null) {
                    callback.onSuccess(response.body()!!)
                }
            }
        })
    }

    // api to fetch the matches open for predictions
    fun fetchAllMatches(callback: ResponseCallback<MatchListResponse>) {
        // This calls the getAllMatches of UserDetailsAPI, not the CommunityAPI one that
        // CommunityDataProviders uses, and gets one MatchListResponse object rather than a list.
        AppController.getInstance().basicRetrofitClient.create(UserDetailsAPI::class.java).getAllMatches().enqueue(object : Callback<MatchListResponse> {
            override fun onFailure(call: Call<MatchListResponse>, t: Throwable) {
                callback.onError(t)
            }

            override fun onResponse(call: Call<MatchListResponse>, response: Response<MatchListResponse>) {
                if (response.body() != null) {
                    callback.onSuccess(response.body()!!)
                }
            }
        })
    }

    // api to redeem the swag points of a match for a coupon
    fun redeemSwagPoints(matchId: String, callback: ResponseCallback<GenericResponse>) {
        // matchId is a String here, while FullScoreCardActivity holds ids as Int, so such callers
        // must convert before calling.
        AppController.getInstance().basicRetrofitClient.create(UserDetailsAPI::class.java).redeemSwagPoints(matchId).enqueue(object : Callback<GenericResponse> {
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

    // api to fetch the prediction leaderboard of a match
    fun fetchLeaderBoardData(matchId: String, callback: ResponseCallback<PredictionsLeaderBoard>) {
        // Takes the match id as a string, in the same form as redeemSwagPoints.
        AppController.getInstance().basicRetrofitClient.create(UserDetailsAPI::class.java).fetchLeaderBoardData(matchId).enqueue(object : Callback<PredictionsLeaderBoard> {
            override fun onFailure(call: Call<PredictionsLeaderBoard>, t: Throwable) {
                callback.onError(t)
            }

            override fun onResponse(call: Call<PredictionsLeaderBoard>, response: Response<PredictionsLeaderBoard>) {
                if (response.body() != null) {
                    callback.onSuccess(response.body()!!)
                }
            }
        })
    }

    // api to perform login option; the server expects phone before android id and hash before time
    fun logIn(context: Context, androidId: String, phone: String, time: String, hash: String, referral: String,
              userName: String, userImage: String, callback: ResponseCallback<LoginResponse>) {
        // Each pair is swapped relative to this method's parameters, so callers keep passing
        // androidId before phone and time before hash.
        AppController.getInstance().basicRetrofitClient.create(UserDetailsAPI::class.java).logIn(phone, androidId, hash, time, referral, userName, userImage).enqueue(object : Callback<LoginResponse> {
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                callback.onError(t)
            }

            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                // Any non-null body goes to onSuccess whatever it says, so a refusal carried
                // inside the LoginResponse must be read by the caller.
                if (response.body() != null) {
                    callback.onSuccess(response.body()!!)
                }
            }
        })
    }

    // api to update offer claim status
    fun updateClaimedOffer(androidId: String, offer: String, callback: ResponseCallback<GenericResponse>) {
        // offer is sent as a plain string, and its format is not checked here.
        AppController.getInstance().basicRetrofitClient.create(UserDetailsAPI::class.java).updateClaimedOffer(androidId, offer).enqueue(object : Callback<GenericResponse> {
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

    // api to get the team names
    fun getTeamName(callback: ResponseCallback<TeamName>) {
        // This differs from getTeams in CommunityDataProviders, which uses another service and
        // replies with TeamResponse rather than TeamName.
        AppController.getInstance().basicRetrofitClient.create(UserDetailsAPI::class.java).getTeamName().enqueue(object : Callback<TeamName> {
            override fun onFailure(call: Call<TeamName>, t: Throwable) {
                callback.onError(t)
            }

            override fun onResponse(call: Call<TeamName>, response: Response<TeamName>) {
                if (response.body() != null) {
                    callback.onSuccess(response.body()!!)
                }
            }
        })
    }

    // api to get the popup to show on the home screen
    fun getPopupDetails(callback: ResponseCallback<PopupData>) {
        // The API method is named getPopup, unlike this method, so trace the endpoint by that
        // name.
        AppController.getInstance().basicRetrofitClient.create(UserDetailsAPI::class.java).getPopup().enqueue(object : Callback<PopupData> {
            override fun onFailure(call: Call<PopupData>, t: Throwable) {
                callback.onError(t)
            }

            override fun onResponse(call: Call<PopupData>, response: Response<PopupData>) {
                if (response.body() != null) {
                    callback.onSuccess(response.body()!!)
                }
            }
        })
    }

    // api to fetch the live app version
    fun getLiveAppVersion(callback: ResponseCallback<GenericResponse>) {
        // The version arrives inside a GenericResponse, and comparing it with the installed
        // version is left to the caller.
        AppController.getInstance().basicRetrofitClient.create(UserDetailsAPI::class.java).getLiveAppVersion().enqueue(object : Callback<GenericResponse> {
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

    // api to push the app details to the server, which answers with the user id
    fun getUserId(email: String, source: String, androidId: String, name: String, appVersion: String,
                  osVersion: String, phoneModel: String, callback: ResponseCallback<GenericResponse>) {
        // All seven strings pass through unchanged and in the order received, so two swapped
        // arguments at a call site would not be caught by the compiler.
        AppController.getInstance().basicRetrofitClient.create(UserDetailsAPI::class.java).getUserId(email, source, androidId, name, appVersion, osVersion, phoneModel).enqueue(object : Callback<GenericResponse> {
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

    companion object {
        /**
         * Used only by the log lines of updateUserName.
         */
        private const val TAG = "UserDetailProvider"
    }
}
