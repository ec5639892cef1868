/*
 * Shows cricket fixtures in three switchable lists (live, upcoming, closed) under a horizontal
 * strip of series. Each resume starts a REST fetch of all matches, joins a socket room and
 * observes "delta" events from LiveBus, and onPause stops the socket listener and the observer.
 * Full match lists go through processResponse, which buckets, sorts and pads the three lists and
 * rebuilds their adapters. Single-match updates go through processUpdateScore, which patches only
 * the live list in place. Live-list and series clicks are debounced and shown an interstitial ad
 * before onItemClickedPostAd routes them by the clicked view's id.
 */
package cricket.swag.live.line.fragments

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galnelio.can.livebus.core.LiveBus

import cricket.swag.live.line.R
import cricket.swag.live.line.activities.HomeActivity
import cricket.swag.live.line.adapters.FixturesItemAdapter
import cricket.swag.live.line.adapters.SeriesListAdapter
import cricket.swag.live.line.dataProviders.CommunityDataProviders
import cricket.swag.live.line.dataProviders.FixturesDataProvider
import cricket.swag.live.line.listener.RecyclerViewClickListener
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.FixtureSeriesResponse
import cricket.swag.live.line.models.FullScoreResponse
import cricket.swag.live.line.models.Matches
import cricket.swag.live.line.utility.ActivityLoader
import cricket.swag.live.line.utility.AppController
import cricket.swag.live.line.utility.Constants
import cricket.swag.live.line.utility.HatkeAnalyticsConstants
import cricket.swag.live.line.utility.PreferenceStorage

import io.socket.client.Socket
import io.socket.emitter.Emitter

import kotlinx.android.synthetic.main.fragment_fixtures.*
import kotlinx.android.synthetic.main.fragment_fixtures.view.*

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

class FixturesFragment : Fragment(), RecyclerViewClickListener {

    val TAG = "CommunityPostFragment"

    companion object {

        fun getInstance(): FixturesFragment {
            return FixturesFragment()
        }
    }

    lateinit var sharedPref: PreferenceStorage
    lateinit var appController: AppController
    lateinit var parentActivity: HomeActivity
    /**
     * After initSeries runs, index 0 holds the synthetic "Upcoming Matches" entry and real series
     * start at 1, so adapter positions map straight onto this list.
     */
    var seriesList: ArrayList<FixtureSeriesResponse> = ArrayList()
    /**
     * These three lists are cleared and refilled by processResponse, including placeholder rows.
     * Click positions from the adapters index into them directly.
     */
    var completedMatchList: ArrayList<Matches> = ArrayList()
    var liveMatchList: ArrayList<Matches> = ArrayList()
    var recentMatchList: ArrayList<Matches> = ArrayList()
    lateinit var seriesAdapter: SeriesListAdapter
    lateinit var allmatchScoreSocket: Socket
    lateinit var livematchesAdapter: FixturesItemAdapter
    lateinit var completedmatchesAdapter: FixturesItemAdapter
    lateinit var upcomingmatchesAdapter: FixturesItemAdapter
    /**
     * Time of the last accepted click, in SystemClock.elapsedRealtime milliseconds, used by
     * onItemClicked to drop repeat taps.
     */
    var mLastClickTime: Long = 0

    // The delta events observed since the last resume
    private var deltaEvents: LiveData<List<*>>? = null

    /**
     * The REST fetch, socket subscription and LiveBus observer are all started on every resume,
     * not only the first; onPause stops the last two.
     */
    override fun onResume() {
        super.onResume()
        (context as HomeActivity).updateTitle("Fixtures")
        // The socket is fetched again on every resume and must be assigned before getScore and
        // onPause use this lateinit field.
        allmatchScoreSocket = AppController.getInstance().allScoreSocketConnection
        getScoreFromAPI()
        initLiveBus()
    }

    override fun onPause() {
        super.onPause()
        // Removes the listeners on ALL_DATA so the one added by getScore on the next resume does
        // not run alongside the old one.
        allmatchScoreSocket.off(Constants.SCORE_SOCKET.ALL_DATA)
        // Only observers registered with this fragment as lifecycle owner are removed, which
        // covers the one added in initLiveBus.
        deltaEvents?.removeObservers(this)
    }

    /**
     * Starts the REST fetch and then calls getScore at once without waiting for it. Socket data
     * and the REST result can therefore arrive in either order, and whichever call to
     * processResponse runs last decides the lists.
     */
    private fun getScoreFromAPI() {
        CommunityDataProviders().getAllMatches(object : ResponseCallback<List<Matches>> {
            override fun onSuccess(result: List<Matches>) {
                Log.d(TAG, "get matches success" + result)
                try {
                    // An empty result leaves the previous lists and adapters as they were, and
                    // only the progress bar is hidden.
                    if (result.isNotEmpty()) {
                        processResponse(result)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "getScoreAPI exception ${e.message}")
                }
                // view is null once the fragment's view is gone, so the spinner lookup is skipped
                // then. The spinner is hidden on success and on error alike.
                val relativeLayout: RelativeLayout? = view?.findViewById(R.id.progressBar)
                if (relativeLayout != null) {
                    relativeLayout?.visibility = View.GONE
                }


            }

            override fun onError(throwable: Throwable) {
                Log.e(TAG, "getmatches error ${throwable.message}")
                val relativeLayout: RelativeLayout? = view?.findViewById(R.id.progressBar)
                if (relativeLayout != null) {
                    relativeLayout?.visibility = View.GONE
                }

            }
        })
        getScore()
    }

    fun initLiveBus() {
        // A new subscription is made on every resume; onPause removes its observers, so only one
        // is active at a time.
        deltaEvents = LiveBus.getInstance().subscribeStickyLiveEvent(
            "delta", List::class.java
        )
        // Observing with the fragment as owner limits delivery to when the fragment is started.
        deltaEvents!!.observe(this, object : Observer<List<*>> {
            override fun onChanged(t: List<*>?) {
                if (t != null) {
                    // The elements are treated as Matches and each one is applied as a
                    // single-match update, not as a full rebuild.
                    var list = t as List<Matches>
                    processResponseWithMid(list)
                }
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // These fields are set before inflation because later callbacks use them. context!! and
        // the cast require the fragment to be attached to a HomeActivity.
        appController = AppController.getInstance()
        sharedPref = PreferenceStorage(context!!)
        parentActivity = activity as HomeActivity
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.fragment_fixtures, container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each tab card passes its index to setButtonstates. The series strip is fetched once per
        // view creation, not on every resume.
        cardLive.setOnClickListener {
            setButtonstates(0)
        }
        cardUpcoming.setOnClickListener {
            setButtonstates(1)
        }
        cardClosed.setOnClickListener {
            setButtonstates(2)
        }
        getAllSeries()
    }

    // 0 : Live
    // 1 : Upcoming
    // 2 : Closed
    private fun setButtonstates(selectedTab: Int) {
        // Each branch shows one of the three RecyclerViews and sets the header text. The chosen
        // tab is drawn white and bold on the gradient background, and the other two purple and
        // normal on the snow background. An index other than 0, 1 or 2 changes nothing.
        when (selectedTab) {
            0 -> {
                rvLiveMatches.visibility = View.VISIBLE
                rvClosedMatches.visibility = View.GONE
                rvUpcomingMatches.visibility = View.GONE

                tvHeaderMatches.text = "Live Matches"
                tvLive.setTextColor(Color.WHITE)
                tvUpcoming.setTextColor(Color.parseColor("#7e59b5"))
                tvClosed.setTextColor(Color.parseColor("#7e59b5"))

                tvLive.setTypeface(tvLive.typeface, Typeface.BOLD)
                tvClosed.setTypeface(tvLive.typeface, Typeface.NORMAL)
                tvUpcoming.setTypeface(tvLive.typeface, Typeface.NORMAL)

                tvLive.setBackgroundResource(R.drawable.bg_fixtures_gradient_all_rounded)
                tvUpcoming.setBackgroundResource(R.drawable.bg_snow_rounded)
                tvClosed.setBackgroundResource(R.drawable.bg_snow_rounded)

            }
            1 -> {
                rvLiveMatches.visibility = View.GONE
                rvClosedMatches.visibility = View.GONE
                rvUpcomingMatches.visibility = View.VISIBLE

                tvHeaderMatches.text = "Upcoming Matches"
                tvUpcoming.setTextColor(Color.WHITE)
                tvLive.setTextColor(Color.parseColor("#7e59b5"))
                tvClosed.setTextColor(Color.parseColor("#7e59b5"))

                tvUpcoming.setTypeface(tvLive.typeface, Typeface.BOLD)
                tvClosed.setTypeface(tvLive.typeface, Typeface.NORMAL)
                tvLive.setTypeface(tvLive.typeface, Typeface.NORMAL)

                tvUpcoming.setBackgroundResource(R.drawable.bg_fixtures_gradient_all_rounded)
                tvLive.setBackgroundResource(R.drawable.bg_snow_rounded)
                tvClosed.setBackgroundResource(R.drawable.bg_snow_rounded)

            }
            2 -> {
                rvLiveMatches.visibility = View.GONE
                rvClosedMatches.visibility = View.VISIBLE
                rvUpcomingMatches.visibility = View.GONE

                tvHeaderMatches.text = "Closed Matches"
                tvClosed.setTextColor(Color.WHITE)
                tvLive.setTextColor(Color.parseColor("#7e59b5"))
                tvUpcoming.setTextColor(Color.parseColor("#7e59b5"))

                tvClosed.setTypeface(tvLive.typeface, Typeface.BOLD)
                tvUpcoming.setTypeface(tvLive.typeface, Typeface.NORMAL)
                tvLive.setTypeface(tvLive.typeface, Typeface.NORMAL)


                tvClosed.setBackgroundResource(R.drawable.bg_fixtures_gradient_all_rounded)
                tvLive.setBackgroundResource(R.drawable.bg_snow_rounded)
                tvUpcoming.setBackgroundResource(R.drawable.bg_snow_rounded)

            }

        }


    }

    private fun getAllSeries() {
        // On error the failure is only logged and the series strip stays as it was.
        FixturesDataProvider().getAllSeries(object : ResponseCallback<List<FixtureSeriesResponse>> {
            override fun onSuccess(result: List<FixtureSeriesResponse>) {
                // the tab may have been left while the series were on their way
                if (view != null) initSeries(result)
            }

            override fun onError(throwable: Throwable) {
                Log.d("Error", throwable.message)
            }
        })
    }

    /**
     * Replaces the list contents and builds a new adapter on every call. For example, 3 series
     * from the server become 4 items: the selected default at 0 followed by the 3 series.
     */
    private fun initSeries(result: List<FixtureSeriesResponse>) {
        seriesList.clear()
        seriesList.addAll(result)
        // Add one item to the top
        val defaultSeries = FixtureSeriesResponse("na", "na", "na", "Upcoming Matches", "na")
        // The default entry starts selected, so the strip opens with it highlighted;
        // onItemClickedPostAd moves the selection later.
        defaultSeries.isSelected = true
        seriesList.add(0, defaultSeries)
        seriesAdapter = SeriesListAdapter(context!!, seriesList, this)
        requireView().rvSeries.apply {
            setHasFixedSize(true)
            adapter = seriesAdapter
            layoutManager = LinearLayoutManager(
                context, LinearLayoutManager.HORIZONTAL, false
            )
        }
    }

    private fun processResponseWithMid(matchResponse: List<Matches>) {
        // Each element goes through processUpdateScore on its own, and each one triggers its own
        // adapter refresh.
        for (match in matchResponse) {
            processUpdateScore(match)
        }
    }

    private fun processUpdateScore(matchResponse: Matches) {

        // The match is looked up by matchId in liveMatchList only. Updates for upcoming or closed
        // matches find nothing, and idx is then -1.
        var idx = liveMatchList.indexOfFirst { match ->
            match.matchId == matchResponse.matchId
        }

        if (idx >= 0) {
            val match = liveMatchList[idx]
            // Only fields present in the update overwrite the stored match; null fields keep their
            // old values, so partial deltas do not blank out data.
            if (matchResponse.scoreMiniBowl != null) {
                match.scoreMiniBowl = matchResponse.scoreMiniBowl
            }

            if (matchResponse.scoreMiniBat != null) {
                match.scoreMiniBat = matchResponse.scoreMiniBat!!
            }

            if (matchResponse.score != null) {
                match.score = matchResponse.score!!
            }
            if (matchResponse.allStatic != null) {
                match.allStatic = matchResponse.allStatic
            }

            if (matchResponse.toss != null) {
                match.toss = matchResponse.toss!!
            }

        }

        // The refresh runs on the UI thread. The adapter check covers updates that arrive before
        // processResponse has created the live adapter. refreshAtIndex is called even when idx is
        // -1.
        parentActivity.runOnUiThread {
            if (::livematchesAdapter.isInitialized) {
                livematchesAdapter.refreshAtIndex(liveMatchList, idx)
            }
        }
    }

    internal fun processResponse(allMatchList: List<Matches>) {

        // The three lists are rebuilt from scratch on every call.
        liveMatchList.clear()
        recentMatchList.clear()
        completedMatchList.clear()

        val tempLiveMatchList: ArrayList<Matches> = ArrayList()
        val tempRecentMatchList: ArrayList<Matches> = ArrayList()
        val tempClosedMatchList: ArrayList<Matches> = ArrayList()
        // Items with null allStatic, or with a matchStatus other than 0, 1 or 2, are dropped.
        // Status 0 goes to the upcoming list, 1 to live and 2 to closed; only the first allStatic
        // entry is read.
        for (item in allMatchList) {
            if (item.allStatic != null) {
                if (item.allStatic!![0].matchStatus == 0) {
                    tempRecentMatchList.add(item)
                } else if (item.allStatic!![0].matchStatus == 1) {
                    tempLiveMatchList.add(item)
                } else if (item.allStatic!![0].matchStatus == 2) {
                    tempClosedMatchList.add(item)
                }
            }


        }
        // Each bucket is sorted by priority, highest first. sortedByDescending is stable, so equal
        // priorities keep their server order.
        val sortedTempLiveMatchList =
            tempLiveMatchList.sortedByDescending { it.allStatic!![0].priority }
        liveMatchList.addAll(sortedTempLiveMatchList)
        val sortedTempUpcomingMatchList =
            tempRecentMatchList.sortedByDescending { it.allStatic!![0].priority }
        recentMatchList.addAll(sortedTempUpcomingMatchList)

        val sortedClosedMatchList =
            tempClosedMatchList.sortedByDescending { it.allStatic!![0].priority }
        completedMatchList.addAll(sortedClosedMatchList)

        // Add empty placeholder at every fifth position
        var iLiveCount = 5
        var mScore: List<FullScoreResponse> = emptyList()

        // The loop bound grows as rows are inserted, which puts a placeholder after every five
        // real matches. With 12 live matches, one is inserted at 5 (size 13) and one at 10 (size
        // 14), and the loop stops at 15. With exactly 5 matches, one placeholder is added at the
        // end. With 4 matches, none is added.
        while (iLiveCount <= liveMatchList.size) {
            liveMatchList.add(
                iLiveCount,
                Matches(88888, null, null, null, null, null, mScore)
            )
            iLiveCount += 5
        }

        var iUpcomingCount = 5
        while (iUpcomingCount <= recentMatchList.size) {
            recentMatchList.add(
                iUpcomingCount,
                Matches(88888, null, null, null, null, null, mScore)
            )
            iUpcomingCount += 5
        }

        var iClosedCount = 5
        while (iClosedCount <= completedMatchList.size) {
            completedMatchList.add(
                iClosedCount,
                Matches(88888, null, null, null, null, null, mScore)
            )
            iClosedCount += 5
        }

        // All three adapters are recreated on every call. Only the live adapter reports clicks to
        // this fragment, so only live rows go through the debounce and ad in onItemClicked.
        livematchesAdapter = FixturesItemAdapter(context!!, liveMatchList, this)
        requireView().rvLiveMatches?.apply {
            setHasFixedSize(true)
            adapter = livematchesAdapter
            layoutManager = LinearLayoutManager(context)
        }

        upcomingmatchesAdapter = FixturesItemAdapter(
            context!!,
            recentMatchList,
            object : RecyclerViewClickListener {
                // Upcoming and closed rows open the full score directly, without the debounce or
                // the interstitial ad. position indexes recentMatchList, placeholders included.
                override fun onItemClicked(view: View, position: Int, item: Any?) {
                    appController.addHatkeEvent(
                        HatkeAnalyticsConstants.EVENT_NAMES.getLiveMatchConstString(
                            recentMatchList[position].matchId
                        )
                    )
                    ActivityLoader.loadFullScoreActivity(
                        context!!, recentMatchList[position].matchId,
                        recentMatchList[position].allStatic!![0].seriesName, false
                    )

                }
            })
        requireView().rvUpcomingMatches?.apply {
            setHasFixedSize(true)
            adapter = upcomingmatchesAdapter
            layoutManager = LinearLayoutManager(context)
        }

        completedmatchesAdapter = FixturesItemAdapter(
            context!!, completedMatchList,
            object : RecyclerViewClickListener {
                override fun onItemClicked(view: View, position: Int, item: Any?) {
                    appController.addHatkeEvent(
                        HatkeAnalyticsConstants.EVENT_NAMES.getLiveMatchConstString(
                            completedMatchList[position].matchId
                        )
                    )
                    ActivityLoader.loadFullScoreActivity(
                        context!!, completedMatchList[position].matchId,
                        completedMatchList[position].allStatic!![0].seriesName, false
                    )

                }
            })

        requireView().rvClosedMatches?.apply {
            setHasFixedSize(true)
            adapter = completedmatchesAdapter
            layoutManager = LinearLayoutManager(context)
        }
        // The top live match after sorting becomes the stored match id and name. If there are no
        // live matches, the previous stored values remain.
        if (liveMatchList.size > 0) {
            sharedPref.matchId = liveMatchList[0].matchId
            sharedPref.matchName = liveMatchList[0].allStatic!![0].seriesName
        }
    }

    fun onItemClickedPostAd(view: View, position: Int, any: Any?) {

        // Routes by the clicked view. The series title uses position as an index into seriesList,
        // and every other view uses it as an index into liveMatchList, since only the series and
        // live adapters report to this fragment.
        when (view.id) {
            R.id.tvCurrentMatchChat -> {
                // Stores the tapped live match as the chat target before the activity opens the
                // chat.
                sharedPref.matchId = liveMatchList[position].matchId
                sharedPref.matchName = liveMatchList[position].allStatic!![0].seriesName
                parentActivity.loadChat()
            }
            R.id.tvSeriesTitle -> {
                // Clearing every flag first keeps exactly one series selected, and
                // notifyDataSetChanged redraws the whole strip.
                for (item in seriesList) {
                    // Changing previous selected item to false
                    item.isSelected = false
                }
                seriesList[position].isSelected = true
                seriesAdapter.notifyDataSetChanged()
                // a real series shows its points table; the "Upcoming Matches" entry at 0 has none
                if (position > 0) parentActivity.showPointsTable(seriesList[position].seriesId)
            }
            else -> {
                // Any other view in a live row logs an analytics event and opens that match's full
                // score.
                appController.addHatkeEvent(
                    HatkeAnalyticsConstants.EVENT_NAMES.getLiveMatchConstString(
                        liveMatchList[position].matchId
                    )
                )
                ActivityLoader.loadFullScoreActivity(
                    context!!, liveMatchList[position].matchId,
                    liveMatchList[position].allStatic!![0].seriesName, false
                )
            }
        }

    }

    override fun onItemClicked(view: View, position: Int, item: Any?) {
        // Taps less than 1000 ms after the last accepted tap are dropped, and dropped taps do not
        // move the timestamp. For example, with an accepted tap at 10000 ms, a tap at 10600 is
        // ignored and one at 11200 is accepted.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return
        } else {
            mLastClickTime = SystemClock.elapsedRealtime()
        }
        (context as HomeActivity).showInterstitialAd(object : ResponseCallback<Boolean> {
            override fun onSuccess(result: Boolean) {
                onItemClickedPostAd(view, position, item)
            }

            override fun onError(throwable: Throwable) {
                onItemClickedPostAd(view, position, item)
            }

        })

    }


    /**
     * Subscribes to ALL_DATA and parses each payload in the listener. All list changes are passed
     * to the UI thread through runOnUiThread.
     */
    fun getScore() {
        // The room switch is emitted before the listener is attached. onResume calls this on every
        // resume, and onPause removes the listener again.
        allmatchScoreSocket.emit(Constants.SCORE_SOCKET.EVENT_SWITCH_ROOM, Constants.SCORE_SOCKET.ALL_LIT)
        allmatchScoreSocket.on(Constants.SCORE_SOCKET.ALL_DATA, object : Emitter.Listener {
            override fun call(vararg args: Any?) {
                try {

                    Log.d(Constants.SCORE_SOCKET.ALL_LIT, args[0].toString())
                    // A null or empty payload is ignored. args[0] is read for logging before this
                    // check, so an empty args array ends in the catch below.
                    if (args[0] != null && args[0].toString().length > 0) {
                        // The payload can be a single match object, which updates that match in
                        // place as a delta does, or an array of matches, which rebuilds the lists.
                        // Anything else, or unparseable text, is skipped or only logged.
                        if (JSONTokener(args[0].toString()).nextValue() is JSONObject) {
                            var list = ArrayList<Matches>()
                            // A single object is wrapped in a one-item list so it follows the same
                            // path as LiveBus deltas.
                            var singleObjectt: Matches = Gson().fromJson(
                                args[0].toString(),
                                Matches::class.java
                            )
                            list.add(singleObjectt)


                            (context as HomeActivity).runOnUiThread {
                                // This runs through processUpdateScore, which patches a live match
                                // in place and leaves the three lists' structure unchanged.
                                processResponseWithMid(list)
                            }

                        } else if (JSONTokener(args[0].toString()).nextValue() is JSONArray) {
                            // The TypeToken supplies the generic list type to Gson, so the
                            // elements are parsed as Matches.
                            val matchList: List<Matches> = Gson().fromJson(
                                args[0].toString(),
                                object : TypeToken<List<Matches>>() {}.type
                            )


                            (context as HomeActivity).runOnUiThread {
                                // the tab may have been left since the list arrived
                                if (view != null) processResponse(matchList)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Parse failures from JSONTokener or Gson land here and are only logged, and
                    // the listener keeps receiving later events.
                    Log.e(Constants.SCORE_SOCKET.ALL_DATA, "" + e.message)
                }
            }
        })


    }
}
