/*
 * Builds the home screen: a horizontal strip of match cards, a vertical feed of trending community
 * posts with ad rows mixed in, and tiles for referral, prediction, quiz and Telegram. Matches come
 * from a one-off request in onViewCreated and from LiveBus events subscribed in onResume. "Home"
 * events rebuild matchList through processResponse, while "delta" events merge fields into
 * existing cards by matchId. Actions that need a login store a loginFrom tag in PreferenceStorage
 * before showing the login sheet, and onViewCreated replays the tagged action once the user is
 * logged in. Card and post clicks share one debounced handler that shows an interstitial before
 * routing by view id.
 */
package cricket.swag.live.line.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.firebase.analytics.FirebaseAnalytics
import com.galnelio.can.livebus.core.LiveBus

import cricket.swag.live.line.R
import cricket.swag.live.line.activities.HomeActivity
import cricket.swag.live.line.adapters.HomeMatchItemAdapter
import cricket.swag.live.line.adapters.HomePostAdapter
import cricket.swag.live.line.dataProviders.CommunityDataProviders
import cricket.swag.live.line.dataProviders.UserDetailProvider
import cricket.swag.live.line.dialogs.CommentsBottomSheet
import cricket.swag.live.line.dialogs.FeedbackDialog
import cricket.swag.live.line.listener.DialogCallback
import cricket.swag.live.line.listener.RecyclerViewClickListener
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.GenericResponse
import cricket.swag.live.line.models.LoginResponse
import cricket.swag.live.line.models.Matches
import cricket.swag.live.line.models.PostData
import cricket.swag.live.line.models.PostItem
import cricket.swag.live.line.models.UserLiked
import cricket.swag.live.line.quizFeature.fConstants
import cricket.swag.live.line.utility.ActivityLoader
import cricket.swag.live.line.utility.AppController
import cricket.swag.live.line.utility.Constants
import cricket.swag.live.line.utility.DialogUtils
import cricket.swag.live.line.utility.HatkeAnalyticsConstants
import cricket.swag.live.line.utility.PreferenceStorage
import cricket.swag.live.line.utility.RequiredFunctions

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Serves as the click listener for both adapters and as the callback for the trending-posts
 * request, so a click position may index matchList or postList depending on which view was
 * clicked.
 */
class HomeFragment : Fragment(), RecyclerViewClickListener, ResponseCallback<PostData> {

    val TAG = "HomeFragment"
    lateinit var matchesAdapter: HomeMatchItemAdapter
    lateinit var appController: AppController
    var postAdapter : HomePostAdapter? = null
    lateinit var parentActivity: HomeActivity
    /**
     * Cards shown in the match strip: live, then recent, then completed, each ordered by
     * descending priority, followed by one extra trailing entry. The predict tile and
     * onItemClickedPostAd index into it.
     */
    var matchList: ArrayList<Matches> = ArrayList()
    /**
     * Per-status buckets refilled on each processResponse call and used only to build matchList.
     */
    var completedMatchList: ArrayList<Matches> = ArrayList()
    var liveMatchList: ArrayList<Matches> = ArrayList()
    var recentMatchList: ArrayList<Matches> = ArrayList()
    /**
     * Post feed with ad placeholder rows mixed in. Each trending-posts success appends to it
     * rather than replacing it, and post click positions index this list.
     */
    var postList: ArrayList<PostItem> = ArrayList()
    lateinit var sharedPref: PreferenceStorage
    var startTime:Long = 0
    /**
     * Elapsed-realtime stamp of the last accepted click; onItemClicked drops clicks that come
     * within 1000 ms of it.
     */
    var mLastClickTime: Long = 0
    var sharedPos:Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        appController = AppController.getInstance()
        sharedPref = PreferenceStorage(context!!)

        // The cast throws ClassCastException if the fragment is hosted by anything other than
        // HomeActivity.
        parentActivity = activity as HomeActivity

        return inflater.inflate(R.layout.fragment_home_new, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both referral code views start hidden and are shown only once a code is known, either
        // from the cached user info list or from the profile request below.
        requireView().findViewById<TextView>(R.id.tvRefCode).visibility =
                View.GONE
        requireView().findViewById<TextView>(R.id.tvRefCodeheader).visibility =
                View.GONE
        // Trending posts load whatever the login state; the result arrives in this fragment's own
        // onSuccess or onError.
        CommunityDataProviders().fetchTrendingPosts(sharedPref.userId, this)
        if (sharedPref.isLoggedIn) {
            // The referral code is the fourth entry of the cached user info list, so it is read
            // only when the list holds more than three items. Otherwise a logged-in user's profile
            // is fetched.
            if (sharedPref.getUserInfoList().isNotEmpty() && sharedPref.getUserInfoList().size > 3) {
                requireView().findViewById<TextView>(R.id.tvRefCode).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvRefCodeheader).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvRefCode).text =
                    sharedPref.getUserInfoList().get(3)
            } else if (sharedPref.isLoggedIn)
                UserDetailProvider().getUserProfile(object : ResponseCallback<LoginResponse> {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(result: LoginResponse) {
                        // A status other than 1 marks the user as logged out and reloads
                        // HomeActivity instead of showing a code.
                        if (result.status == 1) {
                            val userProfile: List<String> = result.data
                            // As above, the referral code at index 3 needs more than three entries.
                            if (userProfile.size > 3) {
                                sharedPref.setUserInfoList(userProfile)
                                sharedPref.setRefferalCode(userProfile.get(3))
                                requireView().findViewById<TextView>(R.id.tvRefCode).visibility =
                                    View.VISIBLE
                                requireView().findViewById<TextView>(R.id.tvRefCodeheader).visibility =
                                    View.VISIBLE
                                requireView().findViewById<TextView>(R.id.tvRefCode).text =
                                    sharedPref.getUserInfoList().get(3)
                            }
                        } else {
                            sharedPref.setLoggedIn(false)
                            ActivityLoader.reloadHomeActivity(context!!)
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        Log.e(TAG, "" + throwable.message)
                        // Reloads once, as HomeActivity does for the same request
                        if (!HomeActivity.profileReloaded) {
                            HomeActivity.profileReloaded = true
                            ActivityLoader.reloadHomeActivity(context!!)
                        }
                    }
                })
        }
        requireView().findViewById<RelativeLayout>(R.id.rlReferral).visibility = View.VISIBLE
        // findViewById returns null when the inflated layout lacks this id, hence the check before
        // hiding it.
        if (requireView().findViewById<RelativeLayout>(R.id.rlPaytm) != null)
            requireView().findViewById<RelativeLayout>(R.id.rlPaytm).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.rlTelegram).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {

                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_channel"))
                startActivity(intent)

            }


        })
        requireView().findViewById<RelativeLayout>(R.id.rlReferral).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Logged-out users get the login sheet with loginFrom set to "REFERRAL", so the
                // share can be replayed from onViewCreated after login.
                if (sharedPref.isLoggedIn)
                    RequiredFunctions.shareReferralIntent(parentActivity)
                else {
                    sharedPref.setLoginFrom("REFERRAL")
                    LoginBottomSheet.getInstance().apply {
                        isCancelable = false
                    }.show(activity!!.supportFragmentManager, "LOGIN")
                }
            }

        })
        requireView().findViewById<RelativeLayout>(R.id.rlPredict).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (sharedPref.isLoggedIn) {
                    if (matchList.isNotEmpty())
                        // matchList[0] is the top card, which is the highest-priority live match
                        // when one exists. Nothing happens while the list is empty.
                        ActivityLoader.loadFullScoreActivity(context!!,matchList[0].matchId,matchList[0].allStatic!![0].seriesName,false)
                } else {
                    sharedPref.setLoginFrom("PREDICT")
                    LoginBottomSheet.getInstance().apply {
                        isCancelable = false
                    }.show(activity!!.supportFragmentManager, "LOGIN")
                }

            }

        })

        requireView().findViewById<RelativeLayout>(R.id.rlQuiz).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (sharedPref.isLoggedIn)
                {
                    selectLang()
                }
                else{
                    sharedPref.setLoginFrom("QUIZ")
                    LoginBottomSheet.getInstance().apply {
                        isCancelable = false
                    }.show(activity!!.supportFragmentManager, "LOGIN")
                }
            }

        })
        // Replays the action a logged-out user tapped before logging in. Every branch first resets
        // loginFrom to "na", so the action runs once even if the view is created again.
        if (sharedPref.isLoggedIn) {
            if (sharedPref.loginFrom.equals("QUIZ", ignoreCase = true)) {
                sharedPref.setLoginFrom("na")
                selectLang()
            } else if (sharedPref.loginFrom.equals("REFERRAL", ignoreCase = true)) {
                sharedPref.setLoginFrom("na")
                RequiredFunctions.shareReferralIntent(parentActivity)
            } else if (sharedPref.loginFrom.equals("PREDICT", ignoreCase = true)) {
                sharedPref.setLoginFrom("na")
                // getScoreFromAPI is called only after this block, so this check sees whatever
                // matchList kept from an earlier response in this fragment instance.
                if (matchList.isNotEmpty())
                    ActivityLoader.loadFullScoreActivity(context!!,matchList[0].matchId,matchList[0].allStatic!![0].seriesName,false)
            } else if (sharedPref.loginFrom.equals("PAYTM", ignoreCase = true)) {
                sharedPref.setLoginFrom("na")
                // Shows PaytmFragment as a non-cancelable dialog and then clears the referral-sent
                // flag.
                PaytmFragment.getInstance().apply {
                    isCancelable = false
                }.show(activity!!.supportFragmentManager, "PAYTM")
                sharedPref.setReferralSent(false)
            }
        }

        // The request is asynchronous; cards appear only when processResponse runs inside its
        // callback.
        getScoreFromAPI()


    }

    /**
     * Asks for the quiz language with a two-button dialog. The positive callback stores "English"
     * and the negative one stores "Hindi" in fConstants.essentials.BACK_GROUND_LANG, and either
     * callback then opens the quiz activity.
     */
    fun selectLang() {
        DialogUtils.showGenericDialog(
            context!!,
            Constants.REQUEST_CODES.DIALOG_REQUEST_CODE, "",
            "What language do you prefer to take quiz in ?",
            "English",
            "Hindi",
            object : DialogCallback {
                @SuppressLint("SuspiciousIndentation")
                override fun onSuccess(success: Any) {
                    fConstants.essentials.BACK_GROUND_LANG = "English"
                    ActivityLoader.loadQuizActivity(context!!)
                }

                override fun onFailure(failure: Any) {
                    fConstants.essentials.BACK_GROUND_LANG = "Hindi"
                    ActivityLoader.loadQuizActivity(context!!)
                }
            })
    }

    override fun onResume() {
        super.onResume()

        startTime = System.currentTimeMillis()
        (context as HomeActivity).updateTitle("Cricket Swag")
        // "Home" carries a full match list and rebuilds the strip through processResponse.
        // Observers are bound to this fragment's lifecycle.
        LiveBus.getInstance()
            .subscribeStickyLiveEvent("Home", MutableList::class.java)
            .observe(
                this,
                Observer { list -> if (list != null) processResponse(list as List<Matches>) })

        // "delta" carries partial match updates that are merged into existing cards by matchId.
        LiveBus.getInstance()
            .subscribeStickyLiveEvent("delta", MutableList::class.java)
            .observe(
                this, { list ->
                    if (list != null) processResponseWithMid(list as List<Matches>)
                })


    }

    /**
     * Splits milliseconds into hours, minutes and seconds by subtracting each whole unit in turn.
     * Example: 3,725,000 ms is 1 h, leaving 125,000 ms, which is 2 min, leaving 5,000 ms, so the
     * result is "01:02:05". Hours are not capped at 24.
     */
    private fun timeString(millis: Long): String {
        val hours = TimeUnit.MILLISECONDS.toHours(millis)
        var millis: Long = millis
        millis -= TimeUnit.HOURS.toMillis(hours)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis)
        millis -= TimeUnit.MINUTES.toMillis(minutes)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis)
        return java.lang.String.format(
            Locale.getDefault(),
            "%02d:%02d:%02d",
            hours,
            minutes,
            seconds
        )
    }

    /**
     * Fetches the full match list once. A non-empty result rebuilds the strip, an exception during
     * processing is only logged, and the progress bar is hidden on success and on error.
     */
    private fun getScoreFromAPI() {
        CommunityDataProviders().getMatches(object : ResponseCallback<List<Matches>> {
            override fun onSuccess(result: List<Matches>) {
                Log.d(TAG, "get matches success" + result)
                try {

                    if (result.isNotEmpty()) {
                        processResponse(result)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "getScoreAPI exception " + e.message)
                }

                // view?. covers a response that arrives after the fragment's view is destroyed,
                // where requireView() would throw.
                if (view?.findViewById<RelativeLayout>(R.id.progressBar) != null)
                    requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility =
                        View.GONE
            }

            override fun onError(throwable: Throwable) {
                Log.e(TAG, "getmatches error " + throwable.message)
                if (view?.findViewById<RelativeLayout>(R.id.progressBar) != null)
                    requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility =
                        View.GONE
            }
        })
    }

    /*start delta*/
    private fun processResponseWithMid(matchResponse: List<Matches>) {

        // Each delta entry is applied on its own, so a list of N updates causes N single-card
        // refreshes.
        for (i in matchResponse) {
            processUpdateScore(i)
        }

    }

    /**
     * Copies only the non-null fields of the incoming match onto the card with the same matchId. A
     * delta carrying just a new score leaves the toss and static info intact, and matches missing
     * from matchList are not added.
     */
    private fun processUpdateScore(matchResponse: Matches) {
        val index = matchList.indexOfFirst { it.matchId == matchResponse.matchId }
        if (index >= 0) {
            val currMatch = matchList[index]
            if (matchResponse.scoreMiniBowl != null) currMatch.scoreMiniBowl =
                matchResponse.scoreMiniBowl
            if (matchResponse.scoreMiniBat != null) currMatch.scoreMiniBat =
                matchResponse.scoreMiniBat
            if (matchResponse.score != null) currMatch.score = matchResponse.score
            if (matchResponse.allStatic != null) currMatch.allStatic = matchResponse.allStatic
            if (matchResponse.toss != null) currMatch.toss = matchResponse.toss
        }
        // The adapter exists only after processResponse has run once. A delta arriving earlier
        // updates matchList but triggers no refresh.
        if (::matchesAdapter.isInitialized)
            matchesAdapter.refreshAtIndex(matchList, index)

    }
    /*end delta*/

    private fun processResponse(allMatchList: List<Matches>) {
        // Rebuilds from scratch: all lists are cleared and the old adapter is detached before a
        // new one is created, so cards from a previous list do not linger.
        matchList.clear()
        liveMatchList.clear()
        recentMatchList.clear()
        completedMatchList.clear()

        requireView().findViewById<RecyclerView>(R.id.rvHomeMatches).removeAllViewsInLayout()
        requireView().findViewById<RecyclerView>(R.id.rvHomeMatches).adapter = null
        var currState: Int = -1
        for (i in allMatchList) {
            // Matches without static info are skipped. The status is read from the first allStatic
            // entry, and statuses other than 0, 1 and 2 are dropped.
            if (i.allStatic != null) {
                currState = i.allStatic!![0].matchStatus
                when (currState) {
                    // 0 : recent, 1 : live, 2 : completed
                    0 -> recentMatchList.add(i)
                    1 -> liveMatchList.add(i)
                    2 -> completedMatchList.add(i)
                    else -> {
                    }
                }
            }
        }
        /*Live matches, highest priority first*/
        val sortedLiveList = liveMatchList.sortedWith(compareByDescending {
            it.allStatic!!.get(0).priority
        })

        // The top live match is saved as the prediction match id. With no live match, the stored
        // value is left unchanged.
        if(sortedLiveList.isNotEmpty())
        {
            sharedPref.setPREDICTIONMATCHID(sortedLiveList.get(0).matchId)

        }
        // Example: live priorities 2 and 5 plus one recent match give the order [live 5, live 2,
        // recent]. Completed matches follow, then the extra entry.
        matchList.addAll(sortedLiveList)
        matchList.addAll(recentMatchList.sortedWith(compareByDescending {
            it.allStatic!!.get(0).priority
        }))
        matchList.addAll(completedMatchList.sortedWith(compareByDescending {
            it.allStatic!!.get(0).priority
        }))

        // Appends an entry with id 99999, null fields and an empty list after the real matches, so
        // the adapter gets one item more than the number of real matches.
        matchList.add(Matches(99999,null,null,null,null,null, emptyList()))
        matchesAdapter = HomeMatchItemAdapter(
                context!!,
                matchList,
                this
        )


        requireView().findViewById<RecyclerView>(R.id.rvHomeMatches).let {
            it.adapter = matchesAdapter
            // The strip scrolls horizontally and is not reversed.
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.HORIZONTAL, false)
        }

        // Also stores the top live match as the current match id and name, the same values a
        // chat-card click sets.
        if (sortedLiveList.isNotEmpty()) {

            sharedPref.setMatchId(sortedLiveList[0].matchId)
            sharedPref.setMatchName(sortedLiveList[0].allStatic!![0].seriesName)
        }
    }

    /**
     * Shows FeedbackDialog only when isReviewEligible returns true.
     */
    private fun askForFeedback() {

        if (isReviewEligible()) {

            FeedbackDialog(context!!).show()
        }
    }

    /**
     * Returns true only when feedback has not been sent and both counters sit exactly on a
     * milestone: communityActionCount at 3, 10 or 25, and chatReceiveCount at 50, 100 or 250.
     * Example: 10 actions with 100 chats pass, but 10 actions with 99 chats fail because the
     * second flag stays false.
     */
    private fun isReviewEligible(): Boolean {

        var result = true

        val sharedPreferences = PreferenceStorage(context!!)

        var feedbackEligible1 = false
        var feedbackEligible2 = false


        if (!sharedPreferences.isFeedbackSent) {

            feedbackEligible1 = sharedPreferences.communityActionCount == 3 || sharedPreferences.communityActionCount == 10 || sharedPreferences.communityActionCount == 25

            feedbackEligible2 = sharedPreferences.chatReceiveCount == 50 || sharedPreferences.chatReceiveCount == 100 || sharedPreferences.chatReceiveCount == 250

        } else {

            result = false
        }


        // Both milestone flags must be true; if either is false, the result is false.
        if (!feedbackEligible1 || !feedbackEligible2) {

            result = false
        }


        return result
    }

    /**
     * Writes the bitmap as a PNG at quality 100 to a timestamped file in the app's external
     * Pictures directory. It returns a content Uri from FileProvider with authority packageName +
     * ".provider". ext only names the file. On IOException the stack trace is printed and null is
     * returned.
     */
    fun getLocalBitmapUri(bmp: Bitmap, ext: String): Uri? {
        var bmpUri: Uri? = null
        try {
            val file = File(
                context!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + "." + ext
            )
            val out = FileOutputStream(file)
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.close()
            bmpUri = FileProvider.getUriForFile(context!!, context!!.packageName + ".provider", file)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bmpUri
    }

    override fun onSuccess(result: PostData) {
        if (view?.findViewById<RecyclerView>(R.id.rvHomeList) != null) {

            // The cast assumes result.data is an ArrayList; inserting the ad rows changes that
            // list in place.
            val pList = result.data as ArrayList<PostItem>

            val list = emptyList<String>()
            val emptyLikes = ArrayList<Int>()
            // an ad placeholder every fourth slot; the size grows with each insert
            var i = 0
            // Example: five posts become [ad, p0, p1, p2, ad, p3, p4]. After inserting at 0 the
            // size is 6, inserting at 4 makes it 7, and i = 8 then exceeds the size. An empty
            // response still yields one ad row.
            while (i <= pList.size) {


                pList.add(
                        i,
                        PostItem(
                                "na", "ad", UserLiked(0, 0, 0), list, 0, 0, "", "", "",
                                0, 0, 0, emptyLikes, 1
                        )
                )
                i += 4
            }

            postList.addAll(pList)


            // A new adapter is built on each success and handed the whole accumulated postList.
            postAdapter = HomePostAdapter(context!!, this)
            postAdapter!!.setList(postList)
            requireView().findViewById<RecyclerView>(R.id.rvHomeList).let {
                it.adapter = postAdapter
                it.setHasFixedSize(true)
                it.layoutManager =
                        LinearLayoutManager(it.context)

            }
            // With nested scrolling off, the list moves with its scrolling parent rather than
            // scrolling by itself.
            requireView().findViewById<RecyclerView>(R.id.rvHomeList).isNestedScrollingEnabled = false
        }

    }

    /**
     * A failed trending-posts request is only logged, and the feed stays as it was.
     */
    override fun onError(throwable: Throwable) {
        Log.e(TAG, "throwable " + throwable.message)
    }


    /**
     * Routes a click by the clicked view's id after the interstitial step. Share and comment
     * counts act on postList[position], tvMore opens fixtures, and the chat label and all other
     * views act on matchList[position].
     */
    fun onItemClickedPostAd(view: View, position: Int, any: Any?) {


        when (view.id) {
            R.id.tvCommPostWhatsAppCount -> whatsAppShareDone(position)
            R.id.tvCommPostCommentsCount -> showComments(position)
            R.id.tvCurrentMatchChat -> {
                // Stores the clicked match as the current one before asking HomeActivity to open
                // chat.
                sharedPref.setMatchId(matchList[position].matchId)
                sharedPref.setMatchName(matchList[position].allStatic!![0].seriesName)
                parentActivity.loadChat()
            }
            R.id.tvMore -> {
                parentActivity.selectFixture()
            }
            else -> {
                // Logs an analytics event for the match id, then opens the full scorecard with its
                // series name.
                appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.getLiveMatchConstString(matchList[position].matchId))
                ActivityLoader.loadFullScoreActivity(context!!,matchList[position].matchId,matchList[position].allStatic!![0].seriesName,false)


            }
        }
    }

    /**
     * Clicks within 1000 ms of the last accepted one return early, with no analytics and no
     * navigation. Example: clicks at 5000 and 5600 ms elapsed run only once, while a third click
     * at 6100 ms runs because it is compared with 5000.
     */
    override fun onItemClicked(view: View, position: Int, any: Any?) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return
        }
        mLastClickTime = SystemClock.elapsedRealtime()

        var parameters = ArrayList<fConstants.pair>()
        var timestamp = System.currentTimeMillis().toString()
        parameters.add(fConstants.pair("time_stamp", timestamp))
        var cureentuserId = sharedPref.userId
        parameters.add(fConstants.pair("user_id", cureentuserId))
        // post rows report their postList position here too, which can lie past the match cards
        var currmatchId = matchList.getOrNull(position)?.matchId?.toString() ?: ""
        parameters.add(fConstants.pair("match_id", currmatchId))
        // Sends a "match_card" event with timestamp, user id and match id for every accepted
        // click, post rows included. A position outside matchList gives an empty match id.
        fConstants().sendEvent("match_card", parameters,FirebaseAnalytics.getInstance(context!!))
        Log.e("testing logs",parameters.toString())



        (context as HomeActivity).showInterstitialAd(object : ResponseCallback<Boolean> {
            // The click is handled on both success and error, so the action goes ahead whether or
            // not the ad was shown.
            override fun onSuccess(result: Boolean) {
                onItemClickedPostAd(view, position, any)
            }

            override fun onError(throwable: Throwable) {
                onItemClickedPostAd(view, position, any)
            }
        })

    }

    /**
     * Users without a stored name are first asked for one, and the comments sheet opens only if
     * that dialog succeeds. Cancelling it does nothing.
     */
    private fun showComments(position: Int) {
        if (TextUtils.isEmpty(sharedPref.getUserName())) {

            DialogUtils.showUserNameDialog(context!!, object : DialogCallback {
                @SuppressLint("SuspiciousIndentation")
                override fun onSuccess(success: Any) {
                    CommentsBottomSheet.getInstance(postList[position].postId).apply {
                        isCancelable = false
                    }.show(activity!!.supportFragmentManager, "comments")
                }

                override fun onFailure(failure: Any) {

                }

            })
        } else {
            CommentsBottomSheet.getInstance(postList[position].postId).apply {
                isCancelable = false
            }.show(activity!!.supportFragmentManager, "comments")
        }
    }


    /**
     * Shares a post image to WhatsApp and records the share. The progress bar covers the image
     * load, while the like counters and the server action are updated straight away, whatever the
     * load result.
     */
    private fun whatsAppShareDone(position: Int) {
        // The Glide listener runs later and shares the post of the position captured here, so a
        // second share started before the bitmap loads does not change which post is shared.
        sharedPos = position
        // The event name is the share constant with the post id appended.
        appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.COMMUNITY_POSTSHARE + postList[position].postId)
        if (requireView().findViewById<RelativeLayout>(R.id.progressBar) != null)
            requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
        if (!TextUtils.isEmpty(postList[position].img)) {

            // submit() starts the load without a view target. Both listener callbacks return
            // false, so Glide's normal handling still runs after them.
            Glide.with(context!!)
                    .asBitmap()
                    .load(postList[position].img)
                    .fitCenter()
                    .addListener(object : RequestListener<Bitmap> {
                        override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            Log.d(TAG, "onBitmapLoaded")

                            try {
                                // The progress bar change is posted to the UI thread, and view?.
                                // skips it if the view is gone.
                                activity?.runOnUiThread { view?.findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE }

                                // Failures while saving the bitmap or sharing, including a null
                                // bitmap or Uri, are caught and logged so the callback still
                                // returns.
                                RequiredFunctions.sharePostOnWhatsApp(context!!, getLocalBitmapUri(resource!!)!!, postList[position].post, postList[position].postId, sharedPref.getUserId())

                            } catch (e: Exception) {
                                Log.e(TAG, "" + e.message)
                            }
                            return false
                        }

                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {

                            activity?.runOnUiThread { view?.findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE }
                            return false
                        }

                    })
                    .submit()

        } else {
            if (requireView().findViewById<RelativeLayout>(R.id.progressBar) != null)
                requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
            // A post without an image gets a toast and no share, but still falls through to the
            // counter update below.
            Toast.makeText(context, "Image not found", Toast.LENGTH_SHORT).show()
        }


        // Marks the post as shared by this user, adds one to likes[1] and refreshes that row. The
        // change stays local until performAction reaches the server.
        postList.get(position).userLiked.whatsApp = 1
        postList.get(position).likes!![1] = postList.get(position).likes!![1] + 1
        postAdapter!!.refreshAtIndex(postList, position)
        // Reports the action with arguments 1 and 2. A failure is only logged, and the local
        // counter change is not undone.
        CommunityDataProviders().performAction(
                sharedPref.getUserId(), postList[position].postId, 1,
                2, object : ResponseCallback<GenericResponse> {
            override fun onSuccess(result: GenericResponse) {

            }

            override fun onError(throwable: Throwable) {
                Log.e(TAG, "" + throwable.message)
            }
        })

    }

    /**
     * Same as the two-argument overload but with the extension fixed to png; the share flow calls
     * this one.
     */
    fun getLocalBitmapUri(bmp: Bitmap): Uri? {
        var bmpUri: Uri? = null
        try {
            val file = File(
                    context!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png"
            )
            val out = FileOutputStream(file)
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.close()
            bmpUri = FileProvider.getUriForFile(context!!, context!!.packageName + ".provider", file)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bmpUri
    }

    companion object {

        /**
         * Returns a new fragment on each call, with no arguments set.
         */
        fun getInstance(): HomeFragment {
            return HomeFragment()
        }
    }

}
