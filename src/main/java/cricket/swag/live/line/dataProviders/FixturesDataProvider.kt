/*
 * Wraps the two FixturesAPI endpoints, the series list and one series' points table, as
 * asynchronous calls that answer through a ResponseCallback. Both enqueue on the shared Retrofit
 * client from AppController and end in exactly one callback: a failure goes to onError, a body to
 * onSuccess, and a missing body to onError as an HttpException.
 */
package cricket.swag.live.line.dataProviders

import cricket.swag.live.line.apiProvider.FixturesAPI
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.FixtureSeriesPointsInfo
import cricket.swag.live.line.models.FixtureSeriesResponse
import cricket.swag.live.line.utility.AppController

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * this class contains business logic related to tournament fixtures: the series and their points tables
 */

class FixturesDataProvider {

    // api to fetch details of all the series
    fun getAllSeries(callback: ResponseCallback<List<FixtureSeriesResponse>>) {
        // The reply is a list of FixtureSeriesResponse, and an empty list still goes to onSuccess.
        AppController.getInstance().basicRetrofitClient.create(FixturesAPI::class.java).fetchSeries().enqueue(object : Callback<List<FixtureSeriesResponse>> {
            override fun onFailure(call: Call<List<FixtureSeriesResponse>>, t: Throwable) {
                callback.onError(t)
            }

            override fun onResponse(call: Call<List<FixtureSeriesResponse>>, response: Response<List<FixtureSeriesResponse>>) {
                if (response.body() != null) {
                    callback.onSuccess(response.body()!!)
                } else {
                    // HttpException keeps the response, so a caller can read its status code, for
                    // example 404.
                    callback.onError(HttpException(response))
                }
            }
        })
    }

    // api to fetch the points table of a series
    fun getPointsTable(seriesId: String, callback: ResponseCallback<FixtureSeriesPointsInfo>) {
        // seriesId is passed as given, with no check for an empty value.
        AppController.getInstance().basicRetrofitClient.create(FixturesAPI::class.java).fetchSeriesPoints(seriesId).enqueue(object : Callback<FixtureSeriesPointsInfo> {
            override fun onFailure(call: Call<FixtureSeriesPointsInfo>, t: Throwable) {
                callback.onError(t)
            }

            override fun onResponse(call: Call<FixtureSeriesPointsInfo>, response: Response<FixtureSeriesPointsInfo>) {
                if (response.body() != null) {
                    callback.onSuccess(response.body()!!)
                } else {
                    callback.onError(HttpException(response))
                }
            }
        })
    }
}
