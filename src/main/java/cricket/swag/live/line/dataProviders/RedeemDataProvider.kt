package cricket.swag.live.line.dataProviders

import cricket.swag.live.line.apiProvider.RedeemAPI
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.GenericResponse
import cricket.swag.live.line.models.RedeemVoucherSites
import cricket.swag.live.line.utility.AppController

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * this class contains business logic related to the transaction of data which helps in creating connection between the server and our app
 */

class RedeemDataProvider {


    // api to get Sites
    fun getSites(callback: ResponseCallback<RedeemVoucherSites>) {
        // The callback type is fully qualified here but is the same retrofit2.Callback used below.
        AppController.getInstance().basicRetrofitClient.create(RedeemAPI::class.java).getSites().enqueue(object : retrofit2.Callback<RedeemVoucherSites> {
            override fun onFailure(call: Call<RedeemVoucherSites>, t: Throwable) {
                // Network and parse failures are reported through onError only.
                callback.onError(t)
            }

            // Retrofit routes HTTP error codes here too, where body() returns null.
            override fun onResponse(call: Call<RedeemVoucherSites>, response: retrofit2.Response<RedeemVoucherSites>) {
                // A missing body is reported through onError, so a screen waiting for sites gets a
                // result either way.
                if (response.body() != null) {
                    callback.onSuccess(response.body()!!)

                } else {
                    callback.onError(HttpException(response))
                }
            }
        })
    }

    // api to redeem points
    fun redeemPoints(email: String, amount: Int, type: Int, pos: Int, callback: ResponseCallback<GenericResponse>) {
        // Posts email, amount, type and pos as form fields; no check on amount is made here, so
        // zero or negative values go through unchanged.
        AppController.getInstance().basicRetrofitClient.create(RedeemAPI::class.java).redeemPoints(email, amount, type, pos).enqueue(object : Callback<GenericResponse> {
            override fun onFailure(call: Call<GenericResponse>, t: Throwable) {
                // A failed request is not retried, so the caller decides whether to send the
                // redemption again.
                callback.onError(t)
            }

            // A non-2xx status arrives here with a null body.
            override fun onResponse(call: Call<GenericResponse>, response: Response<GenericResponse>) {
                // With no body the caller gets the outcome of that redemption through onError.
                if (response.body() != null) {
                    callback.onSuccess(response.body()!!)
                } else {
                    callback.onError(HttpException(response))
                }

            }
        })
    }
}
