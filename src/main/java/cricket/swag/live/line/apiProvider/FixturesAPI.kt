package cricket.swag.live.line.apiProvider

import cricket.swag.live.line.models.FixtureSeriesInfo
import cricket.swag.live.line.models.FixtureSeriesPointsInfo
import cricket.swag.live.line.models.FixtureSeriesResponse

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

// set of api calls which are required while fetching the data of tournament fixtures

interface FixturesAPI {

  // api to fetch details of all the series
  @GET("https://live-scores.example/series")
  fun fetchSeries(): Call<List<FixtureSeriesResponse>>

  // api to fetch the matches from the series
  @GET("https://live-scores.example/series_matches")
  fun fetchSeriesInfo(@Query("series") seriesId: String): Call<FixtureSeriesInfo>

  // api to fetch the series points
  @GET("https://live-scores.example/series_points")
  fun fetchSeriesPoints(@Query("series") seriesId: String): Call<FixtureSeriesPointsInfo>
}
