package cricket.swag.live.line.apiProvider

import cricket.swag.live.line.models.GenericResponse
import cricket.swag.live.line.models.RedeemVoucherSites

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * set of api calls which are required while fetching the data of vouchers site
 */

interface RedeemAPI {

  // api to fetch all vouchers details
  @GET("/apis/getSites")
  fun getSites(): Call<RedeemVoucherSites>

  // api to redeem points
  @FormUrlEncoded
  @POST("/apis/redeemPointsINR")
  fun redeemPoints(@Field("email") email: String, @Field("amount") amount: Int, @Field("type") type: Int, @Field("pos") pos: Int): Call<GenericResponse>
}
