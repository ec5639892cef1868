/*
 * Shows one match's live line inside a scorecard pager page and redraws it each time a Matches
 * object arrives through the LiveBus subscription keyed by TAG. onCreateView must run first,
 * because it creates sharedPref, appController and the single MediaPlayer that later methods use.
 * onViewCreated then reads the match id, wires the scorecard, chat and speaker buttons, loads the
 * banner slider, builds the ball-by-ball strip, restores the stored speaker state and subscribes
 * to updates. populateScoreCard fills batsmen, bowlers, team scores and run rate, and
 * updateUmpireAndText maps one ball's outcome code to an umpire image, a Lottie animation and a
 * per-language sound. onDestroy stops the banner timer and releases the player.
 */
package cricket.swag.live.line.fragments

import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.galnelio.can.livebus.core.LiveBus

import cricket.swag.live.line.R
import cricket.swag.live.line.activities.FullScoreCardActivity
import cricket.swag.live.line.adapters.GenericAdapter
import cricket.swag.live.line.adapters.SliderAdapter
import cricket.swag.live.line.dataProviders.CommunityDataProviders
import cricket.swag.live.line.dialogs.FeedbackDialog
import cricket.swag.live.line.dialogs.LanguageDialog
import cricket.swag.live.line.listener.DialogCallback
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.Matches
import cricket.swag.live.line.models.SliderItem
import cricket.swag.live.line.utility.ActivityLoader
import cricket.swag.live.line.utility.AppController
import cricket.swag.live.line.utility.Constants
import cricket.swag.live.line.utility.CustomScroller
import cricket.swag.live.line.utility.HatkeAnalyticsConstants
import cricket.swag.live.line.utility.PreferenceStorage
import cricket.swag.live.line.utility.RequiredFunctions
import me.relex.circleindicator.CircleIndicator
import cricket.swag.live.line.viewHolders.BallByBallViewHolder

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.fragment_live_line.*

class LiveLineFragment : Fragment() {
    // Used as the log tag and as the key passed to LiveBus.subscribeLiveEvent in setupListener, so
    // renaming it changes the key this fragment subscribes under.
    val TAG = "LiveLineFragment"
    lateinit var appController: AppController
    // Stays 0 until readArg runs in onViewCreated. It is appended to analytics event names and
    // passed to the chat screen.
    var MATCH_ID = 0
    // Set from allStatic.matchType in populateScoreCard just before the team scores are parsed.
    // That parsing compares it with MATCH_TYPE_TEST to pick the two-innings format.
    var MATCH_TYPE = ""
    lateinit var sharedPref: PreferenceStorage
    // updateBallByBallUI replaces this with a new list object on every update and hands it to the
    // adapter through refreshRecyclerView.
    var scoreList = ArrayList<String>()
    lateinit var ballByballAdapter: GenericAdapter
    // Starts true. toggleSpeaker flips and persists it, and playsound plays nothing while it is
    // false.
    var isSpeakerOn = true
    // Holds the full score string from the single-innings branch of populateScoreCard. shareScore
    // embeds it, and it is empty until the first such update.
    var currentScore = ""
    // Holds the last run code given to updateUmpireAndText.
    var currentBallInfo = ""
    // Counts shares. Values 0, 1 and 2 share the score text and increment the counter; at 3 the
    // referral text is shared and the counter stops, so the first three shares carry the score and
    // every later share carries the referral.
    var currentCount = 0

    companion object {

        /**
         * Stores the match id in the fragment arguments under INTENT_PARAM_MATCH_ID, which readArg
         * reads back. Arguments survive fragment recreation, unlike a constructor parameter.
         */
        fun getInstance(matchId: Int): LiveLineFragment {
            val fragment = LiveLineFragment()
            val args = Bundle().apply {
                putInt(Constants.INTENT_PARAMS.INTENT_PARAM_MATCH_ID, matchId)
            }
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // context!! holds here because onCreateView only runs while the fragment is attached.
        // sharedPref must exist before onViewCreated, which reads the speaker flag and the
        // fallback match id from it.
        sharedPref = PreferenceStorage(context!!)
        appController = AppController.getInstance()
        // A view made again for the same fragment keeps its player, which onDestroy releases
        if (!this::mediaPlayer.isInitialized) setupMediaPlayer()
        return inflater.inflate(R.layout.fragment_live_line, container, false)
    }

    // Observes with the fragment as lifecycle owner. Null events are dropped, and each non-null
    // Matches goes to populateScoreCard. The ?. means no observer is added if subscribeLiveEvent
    // returns null.
    private fun setupListener() {
        LiveBus.getInstance()
            .subscribeLiveEvent(TAG, Matches::class.java)
            ?.observe(this, object : Observer<Matches> {
                override fun onChanged(match: Matches?) {
                    match?.let {
                        populateScoreCard(it)
                    }
                }
            })

    }

    // One player is reused for every ball sound; playsound resets it before giving it a new
    // source.
    private fun setupMediaPlayer() {
        mediaPlayer = MediaPlayer()
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
    }

    // The order matters: prepareBBRecyclerV must create ballByballAdapter before setupListener
    // subscribes, because every populateScoreCard call uses that lateinit adapter through
    // updateBallByBallUI.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArg()
        // Switches the host activity's vpScore pager to page index 1. The cast requires the host
        // to be FullScoreCardActivity.
        view!!.findViewById<ImageView>(R.id.ivOpenScoreCardLiveLine).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.LIVELINE_MENU_SCORECARD + MATCH_ID)
                val vpScores =
                    (activity as FullScoreCardActivity).findViewById<ViewPager>(R.id.vpScore)
                vpScores.currentItem = 1
            }
        })
        // Logs the chat event, then asks for a language. The chat screen opens only after a
        // language is picked in the dialog.
        view!!.findViewById<View>(R.id.viewLiveLineChat).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.LIVELINE_MENU_CHAT + MATCH_ID)
                openLangSelectionDialog()
            }

        })
        getSlidersData()

        prepareBBRecyclerV()

        view!!.findViewById<ImageButton>(R.id.ibBBSpeakOn).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                toggleSpeaker()
            }
        })
        // isSpeakerOn starts true, so when the stored preference is off, one toggle brings the
        // icon, label and flag into the off state.
        if (!sharedPref.isSpeakerOn()) toggleSpeaker()
        setupListener()
    }

    // Re-run on every resume so the review or share panel follows the stored feedback flag.
    override fun onResume() {
        super.onResume()
        updateFeedback()
    }

    // Shows either the review panel or the share panel, never both. Once feedback is recorded as
    // sent, share replaces review and its click starts shareScore; otherwise review opens the
    // feedback dialog.
    private fun updateFeedback() {
        if (PreferenceStorage(context!!).isFeedbackSent()) {
            view!!.findViewById<RelativeLayout>(R.id.baseReview).visibility = View.GONE
            view!!.findViewById<RelativeLayout>(R.id.baseShare).visibility = View.VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.baseShare).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    shareScore()
                }

            })
        } else {
            view!!.findViewById<RelativeLayout>(R.id.baseReview).visibility = View.VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.baseShare).visibility = View.GONE
            view!!.findViewById<RelativeLayout>(R.id.baseReview).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    checkNShowFeedBackDialog()
                }

            })
        }
    }


    private fun shareScore() {
        val share = Intent(Intent.ACTION_SEND)
        share.setType("text/plain")
        share.putExtra(Intent.EXTRA_SUBJECT, "Refer and Earn!")
        val ref = sharedPref.getRefferalCode()
        var extra = ""
        var link = ""
        when (currentCount) {
            0, 1, 2 -> {
                extra =
                    "Total score ${currentScore}" + ". I can predict what’s going to happen. hahahahaha 😜\n"
                currentCount++
            }
            3 -> {
                link =
                    "https://play.google.com/store/apps/details?id=cricket.swag.live.line&referrer=${ref}%3Dshare%26utm_medium%3Dreferral"
                extra =
                    "\n\nGet a free scratch card and win. Get the score a ball before it happens on TV. Download this superb cricketing app and win tons of scratch cards.\n Use my referral code to win bigger.\n${ref} \nInstall by clicking link below: \n${link}"
            }
        }


        share.putExtra(Intent.EXTRA_TEXT, extra)
        // The chooser is titled with the app name.
        context!!.startActivity(Intent.createChooser(share, context!!.getString(R.string.app_name)))
    }

    // Checks the flag again, since it may have changed after the panel was set up on the last
    // resume.
    private fun checkNShowFeedBackDialog() {
        if (!PreferenceStorage(context!!).isFeedbackSent())
            FeedbackDialog(context!!).show()
    }


    // Flips the speaker state, updates the icon and label, and saves the new value. Turning it off
    // stops any sound that is playing; turning it on does not restart anything, and only the next
    // ball plays.
    private fun toggleSpeaker() {
        if (isSpeakerOn) {
            isSpeakerOn = false
            view!!.findViewById<ImageButton>(R.id.ibBBSpeakOn)
                .setImageResource(R.drawable.ic_voice_off)
            view!!.findViewById<TextView>(R.id.tvSpeakOn).text = getString(R.string.abc_capital_off)
            sharedPref.setSpeaker(isSpeakerOn)
            if (mediaPlayer != null)
                mediaPlayer.stop()
        } else {
            isSpeakerOn = true
            view!!.findViewById<ImageButton>(R.id.ibBBSpeakOn)
                .setImageResource(R.drawable.ic_voice_on)
            view!!.findViewById<TextView>(R.id.tvSpeakOn).text = getString(R.string.abc_capital_on)
            sharedPref.setSpeaker(isSpeakerOn)
        }
    }

    // The adapter is built on the list that exists at this moment. Later updates reach it only
    // through refreshRecyclerView, because updateBallByBallUI swaps in new list objects. Balls
    // scroll horizontally.
    private fun prepareBBRecyclerV() {
        ballByballAdapter =
            GenericAdapter(
                scoreList,
                context!!,
                R.layout.item_ball_by_ball,
                BallByBallViewHolder::class.java.canonicalName!!,
                null
            )
        val rvBB = view!!.findViewById<RecyclerView>(R.id.rvBBLiveLine)
        rvBB.setHasFixedSize(true)
        rvBB.adapter = ballByballAdapter
        rvBB.layoutManager = LinearLayoutManager(rvBB.context, LinearLayoutManager.HORIZONTAL, false)

    }


    // Loads the banners. A response with status 1 and a non-empty data list fills the pager, links
    // the dot indicator and starts auto-rotation. Any other response hides both views. The try
    // block catches exceptions during this setup, such as a missing view or context when the
    // response arrives after the view is gone.
    private fun getSlidersData() {
        CommunityDataProviders().getSliders(object : ResponseCallback<SliderItem> {
            override fun onSuccess(result: SliderItem) {
                if (result.status == 1 && result.data != null && result.data.size > 0) {
                    try {
                        val sliderAdapter = SliderAdapter(context!!, result.data)
                        view!!.findViewById<ViewPager>(R.id.vpLiveLine).adapter = sliderAdapter
                        view!!.findViewById<CircleIndicator>(R.id.ciLiveLine)
                            .setViewPager(view!!.findViewById<ViewPager>(R.id.vpLiveLine))
                        // Registering the indicator's observer keeps the number of dots in step
                        // with later adapter data changes.
                        sliderAdapter.registerDataSetObserver(view!!.findViewById<CircleIndicator>(R.id.ciLiveLine).dataSetObserver)
                        autoRotateSlider(
                            view!!.findViewById<ViewPager>(R.id.vpLiveLine),
                            result.data.size
                        )
                    } catch (e: Exception) {
                        Log.e(TAG, "" + e.message)
                    }
                } else {

                    view?.findViewById<ViewPager>(R.id.vpLiveLine)?.visibility = View.GONE
                    view?.findViewById<CircleIndicator>(R.id.ciLiveLine)?.visibility = View.GONE
                    Log.e(TAG, result.msg)
                }
            }

            override fun onError(throwable: Throwable) {
                Log.e(TAG, "" + throwable.message)
            }

        })
    }

    // Swipe duration in milliseconds given to CustomScroller; BANNER_TIME_DELAY is the 6000 ms
    // pause between automatic advances.
    private val BANNER_TRANSITION_DELAY = 1200
    private val BANNER_TIME_DELAY = 6000L
    lateinit var handler: Handler
    lateinit var runnable: Runnable

    // Advances the pager one page every BANNER_TIME_DELAY and wraps from the last page back to the
    // first. For size 3 the pages go 0→1→2→0: at item 2, 2 >= 2 resets the counter to -1, and the
    // pre-increment then makes it 0. If the scroller swap throws, the exception is ignored and the
    // pager keeps its default slide speed.
    private fun autoRotateSlider(vpLiveLine: ViewPager, size: Int) {
        try {
            // Replace the pager's private scroller so banner slides take BANNER_TRANSITION_DELAY ms
            val viewpager = ViewPager::class.java
            val scroller = viewpager.getDeclaredField("mScroller")
            scroller.isAccessible = true
            scroller.set(vpLiveLine, CustomScroller(context!!, BANNER_TRANSITION_DELAY))

        } catch (e: Exception) {
        }

        // The runnable reposts itself, so rotation continues until onDestroy clears this handler's
        // callbacks.
        handler = Handler(Looper.getMainLooper())

        runnable = object : Runnable {
            override fun run() {
                var currentItem = vpLiveLine.currentItem
                if (currentItem >= size - 1) {
                    currentItem = -1
                }
                vpLiveLine.setCurrentItem(++currentItem, true)

                handler.postDelayed(this, BANNER_TIME_DELAY)
            }
        }
        handler.postDelayed(runnable, BANNER_TIME_DELAY)

    }

    // On success the dialog hands back a String, which is passed with MATCH_ID to the chat screen.
    // A failure does nothing.
    private fun openLangSelectionDialog() {
        var langSelectionDialog = LanguageDialog(context!!)
        langSelectionDialog.callback = object : DialogCallback {
            override fun onSuccess(data: Any) {
                ActivityLoader.loadChatScreenActivity(context!!, MATCH_ID, data as String)
            }

            override fun onFailure(error: Any) {

            }
        }
        langSelectionDialog.show()
    }


    // The stored match id from sharedPref is used only when the arguments lack the key. With no
    // arguments at all, MATCH_ID keeps its value, initially 0.
    private fun readArg() {
        if (arguments != null) {
            MATCH_ID = arguments!!.getInt(
                Constants.INTENT_PARAMS.INTENT_PARAM_MATCH_ID,
                sharedPref.getMatchId()
            )
        }
    }


    // Redraws the page from one update, section by section. Ball-by-ball errors are caught on
    // their own so the rest still draws. Each section is skipped when its list is null. Only the
    // first allStatic entry is read, and MATCH_TYPE is set there before the score parsing below
    // uses it.
    fun populateScoreCard(match: Matches) {
        Log.d(TAG, "populateScoreCard")
        try {
            updateBallByBallUI(match)
        } catch (e: Exception) {
            Log.e(TAG, "rvError: " + e.message)
        }

        if (match.allStatic != null) {
            val allStatic = match.allStatic!![0]
            tvNameLiveLine.text = allStatic.seriesName
            tvDetailLiveLine.text = allStatic.stadiumName
            tvScoreStatusLiveLine.text = allStatic.status
            MATCH_TYPE = allStatic.matchType
            setupMatchSummary(match)
        }
        if (match.scoreMiniBat != null) {
            val batsMan1 = match.scoreMiniBat!![0]
            // A strike value of "0" shows the plain name. Any other value adds "*" and loads that
            // player's photo into ivTeam1LiveLine. tvBBBatsman ends up as batsman 2 when batsman 2
            // is on strike, and as batsman 1 otherwise.
            if (batsMan1.strike.equals("0")) {
                tvBat1NameLiveLine.text = batsMan1.name
                tvBBBatsman.text = batsMan1.name
            } else {
                tvBat1NameLiveLine.text = batsMan1.name + "*"
                tvBBBatsman.text = batsMan1.name
                Glide.with(this)
                    .load(Constants.SCORE_SOCKET.PLAYER_BASE_URL + batsMan1.id + ".jpg")
                    .placeholder(R.drawable.ic_flag_placeholder)
                    .into(view!!.findViewById<CircleImageView>(R.id.ivTeam1LiveLine))
            }
            tvBat1RunLiveLine.text = batsMan1.r + " (" + batsMan1.b + ")"
            tvBat1FoursLiveLine.text = batsMan1.fours
            tvBat1SixesLiveLine.text = batsMan1.sixes
            // Strike rate, rounded to two decimals. For r "7" and b "3": 700/3 = 233.333…, ×100 =
            // 23333.3, rounded to 23333, /100 gives 233.33.
            tvBat1SRLiveLine.text =
                (Math.round((batsMan1.r.toInt() * 100.0) / batsMan1.b.toDouble() * 100.0) / 100.0)
                    .toString()
            // When only one batsman is present, every second-batsman field is blanked.
            if (match.scoreMiniBat!!.size > 1) {
                val batsMan2 = match.scoreMiniBat!![1]
                if (batsMan2.strike.equals("0")) {
                    tvBat2NameLiveLine.text = batsMan2.name
                } else {
                    tvBat2NameLiveLine.text = batsMan2.name + "*"
                    tvBBBatsman.text = batsMan2.name
                    Glide.with(this)
                        .load(Constants.SCORE_SOCKET.PLAYER_BASE_URL + batsMan2.id + ".jpg")
                        .placeholder(R.drawable.ic_flag_placeholder)
                        .into(view!!.findViewById<CircleImageView>(R.id.ivTeam1LiveLine))
                }
                tvBat2RunLiveLine.text = batsMan2.r + " (" + batsMan2.b + ")"
                tvBat2FoursLiveLine.text = batsMan2.fours
                tvBat2SixesLiveLine.text = batsMan2.sixes
                tvBat2SRLiveLine.text =
                    (Math.round(((batsMan2.r.toInt() * 100.0) / batsMan2.b.toInt()) * 100.0).toDouble() / 100.0).toString()
            } else {
                tvBat2NameLiveLine.text = ""
                tvBat2RunLiveLine.text = ""
                tvBat2FoursLiveLine.text = ""
                tvBat2SixesLiveLine.text = ""
                tvBat2SRLiveLine.text = ""
            }

        }

        // The first bowler's photo goes into ivTeam2LiveLine and that bowler's name fills the
        // ball-by-ball header. When only one bowler is present, the second row keeps the text it
        // already showed.
        if (match.scoreMiniBowl != null) {
            val bowler1 = match.scoreMiniBowl!![0]
            Glide.with(this)
                .load(Constants.SCORE_SOCKET.PLAYER_BASE_URL + bowler1.id + ".jpg")
                .placeholder(R.drawable.ic_flag_placeholder)
                .into(view!!.findViewById<CircleImageView>(R.id.ivTeam2LiveLine))
            tvBall1NameLiveLine.text = bowler1.name
            tvBBBowler.text = bowler1.name
            tvBall1OLiveLine.text = bowler1.o
            tvBall1MLiveLine.text = bowler1.m
            tvBall1RLiveLine.text = bowler1.r
            tvBall1WLiveLine.text = bowler1.w
            if (match.scoreMiniBowl!!.size > 1) {
                val bowler2 = match.scoreMiniBowl!![1]
                tvBall2NameLiveLine.text = bowler2.name
                tvBall2OLiveLine.text = bowler2.o
                tvBall2MLiveLine.text = bowler2.m
                tvBall2RLiveLine.text = bowler2.r
                tvBall2WLiveLine.text = bowler2.w
            }
        }
        // The first score entry drives the ball-by-ball header: team name, team image, score, over
        // and run rate.
        if (match.score != null) {
            val score1 = match.score!![0]

            tvBBTeamName.text = score1.team
            Glide.with(context!!).load(
                RequiredFunctions.getTeamImage(
                    context!!,
                    score1.teamId
                )
            )
                .placeholder(R.drawable.ic_post_placeholder)
                .fitCenter()
                .into(view!!.findViewById<ImageView>(R.id.ivBBTeamImg))

            // Whatever getTeamName returns is cut to its first three characters; a name of three
            // characters or fewer is kept whole.
            var TEAM1NAME = RequiredFunctions.getTeamName(score1.team)
            if (TEAM1NAME.length > 3)
                TEAM1NAME = TEAM1NAME.substring(0, 3)
            tvTeam1LiveLine.text = TEAM1NAME
            try {
                var o = 0.0
                var s = 0
                // In a Test whose score contains "&", only the part before " & " is parsed. For
                // "120/3 (40.1)": the text between '(' and the last character gives o = 40.1, and
                // the text before '/' gives s = 120.
                if (MATCH_TYPE.equals(Constants.SCORE_SOCKET.MATCH_TYPE_TEST) && score1.score.split(
                        "&"
                    ).size > 1
                ) {
                    val innings = score1.score.split(" & ")
                    var startIndex = innings[0].indexOf('(')
                    var endIndex = innings[0].length - 1
                    var Ovs = innings[0].substring(startIndex + 1, endIndex)
                    o = Ovs.toDouble()
                    startIndex = innings[0].indexOf('/')
                    val Score = innings[0].substring(0, startIndex)
                    s = Score.toInt()
                    tvScoreLiveLine.text = innings[0]
                    tvBBScore.text = innings[0]
                    tvOverBB.text = "Over $o"
                    tvIninigsLiveLine.text = getString(R.string.second_innings)
                    tvIninigsLiveLine.visibility = View.VISIBLE
                } else {
                    var startIndex = score1.score.indexOf('(')
                    var endIndex = score1.score.length - 1
                    var Ovs = score1.score.substring(startIndex + 1, endIndex)
                    o = Ovs.toDouble()
                    startIndex = score1.score.indexOf('/')
                    val Score = score1.score.substring(0, startIndex)
                    s = Score.toInt()
                    tvScoreLiveLine.text = score1.score
                    // The header drops the overs part, so "120/3 (40.1)" shows "120/3 ". Only this
                    // single-innings branch sets currentScore.
                    tvBBScore.text = score1.score.substring(0, score1.score.indexOf('('))
                    tvOverBB.text = "Over ${o}"
                    currentScore = score1.score
                }

                // Current run rate per six-ball over, built from the decimal overs text. For o =
                // 40.1, O = 40 and B = 1, so 241 balls; 6 × 120 / 241 = 2.98755, shown as 2.99.
                // With zero overs and zero runs the result is NaN, which Math.round turns into 0,
                // so "CRR: 0.0" is shown.
                val ovs = (o.toString()).split(".")
                val O = if (ovs.size > 0) ovs[0].toInt() else 0
                val B = if (ovs.size > 1) ovs[1].toInt() else 0
                val RRLivePercentage: Double = 6.0 * (s.toDouble() / (B + (O * 6)).toDouble())
                tvRRLiveLine.text = "CRR: " + (Math.round(RRLivePercentage * 100.0) / 100.0)
                tvBBRunRate.text =
                    (Math.round(RRLivePercentage * 100.0) / 100.0).toString()

            } catch (e: Exception) {
                Log.e(TAG, "" + e.message)
                Log.e(
                    TAG,
                    "Something went wrong in parsing match details team1"
                )
            }

            // Needs a second score entry. An empty score string shows the "yet to bat" text.
            val score2 = match.score!![1]

            var TEAM2NAME = RequiredFunctions.getTeamName(score2.team)
            if (TEAM2NAME.length > 3)
                TEAM2NAME = TEAM2NAME.substring(0, 3)
            tvTeam2LiveLine.text = TEAM2NAME
            if (TextUtils.isEmpty(score2.score)) {
                tvTeam2OversLiveLine.text = getString(R.string.yet_to_bat)
            } else {
                try {
                    // In a Test with "&", the score view gets the text before the first "&" and
                    // the overs view gets the rest, starting with "&".
                    if (MATCH_TYPE.equals(Constants.SCORE_SOCKET.MATCH_TYPE_TEST) && score2.score.split(
                            "&"
                        ).size > 1
                    ) {
                        tvTeam2ScoreLiveLine.text =
                            score2.score.substring(0, score2.score.indexOf("&"))
                        tvTeam2OversLiveLine.text =
                            score2.score.substring(score2.score.indexOf("&"))
                    } else {
                        // For example, "98/2 (15.3)" gives a score of "98/2 " and an overs label
                        // of "15.3 Ovs".
                        val score = score2.score.substring(0, score2.score.indexOf('('))
                        val ovs = score2.score.subSequence(
                            score2.score.indexOf('(') + 1,
                            score2.score.length - 1
                        )
                        tvTeam2ScoreLiveLine.text = score
                        tvTeam2OversLiveLine.text = "$ovs Ovs"
                    }

                } catch (e: Exception) {
                    Log.d(
                        TAG,
                        "Something went wrong in parsing match details team2"
                    )

                }
            }

        }
    }


    // Chooses the page layout from the first allStatic entry's matchStatus. Status 0 shows the
    // upcoming layout with both team images. Status 1 shows the live layout. Status 2 shows the
    // closed layout with flag images, both final scores and the result text. Any other value
    // leaves the layouts unchanged. The floating button is shown for 0 and 1 and hidden for 2,
    // which requires the host to be FullScoreCardActivity.
    private fun setupMatchSummary(match: Matches) {
        val allStatic = match.allStatic!![0]
        val score = match.score
        if (match.allStatic!![0].matchStatus == 0) {
            view!!.findViewById<RelativeLayout>(R.id.liveLayout).visibility = View.GONE
            (context as FullScoreCardActivity).showFloatingActionButton()
            view!!.findViewById<RelativeLayout>(R.id.upcomingLayout).visibility = View.VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.closedLayout).visibility = View.GONE
            Glide.with(context!!).load(
                RequiredFunctions.getTeamImage(
                    context!!,
                    score!![0].teamId
                )
            )
                .placeholder(R.drawable.ic_post_placeholder)
                .fitCenter()
                .into(view!!.findViewById<ImageView>(R.id.ivteam1upcoming))

            Glide.with(context!!).load(
                RequiredFunctions.getTeamImage(
                    context!!,
                    score[1].teamId
                )
            )
                .placeholder(R.drawable.ic_post_placeholder)
                .fitCenter()
                .into(view!!.findViewById<ImageView>(R.id.ivteam2upcoming))

        } else if (match.allStatic!![0].matchStatus == 1) {
            view!!.findViewById<RelativeLayout>(R.id.liveLayout).visibility = View.VISIBLE
            (context as FullScoreCardActivity).showFloatingActionButton()
            view!!.findViewById<RelativeLayout>(R.id.upcomingLayout).visibility = View.GONE
            view!!.findViewById<RelativeLayout>(R.id.closedLayout).visibility = View.GONE
        } else if (match.allStatic!![0].matchStatus == 2) {

            view!!.findViewById<RelativeLayout>(R.id.liveLayout).visibility = View.GONE
            view!!.findViewById<RelativeLayout>(R.id.upcomingLayout).visibility = View.GONE
            (context as FullScoreCardActivity).hideFloatingActionButton()
            view!!.findViewById<RelativeLayout>(R.id.closedLayout).visibility = View.VISIBLE
            Glide.with(context!!)
                .load(Constants.SCORE_SOCKET.FLAG_BASE_URL + score!![0].teamId.toString() + ".png")
                .placeholder(R.drawable.ic_flag_placeholder)
                .fitCenter()
                .into(view!!.findViewById<ImageView>(R.id.ivteamClosed1))
            view!!.findViewById<TextView>(R.id.tvteamClosed1).text = score[0].team
            view!!.findViewById<TextView>(R.id.tvteam1ClosedScore).text =
                score[0].score

            Glide.with(context!!)
                .load(Constants.SCORE_SOCKET.FLAG_BASE_URL + score[1].teamId.toString() + ".png")
                .placeholder(R.drawable.ic_flag_placeholder)
                .fitCenter()
                .into(view!!.findViewById<ImageView>(R.id.ivteamClosed2))
            view!!.findViewById<TextView>(R.id.tvteamClosed2).text = score[1].team
            view!!.findViewById<TextView>(R.id.tvteam2ClosedScore).text =
                score[1].score
            view!!.findViewById<TextView>(R.id.tvMatchResult).text = allStatic.status
        }

    }

    // Takes the text after the last "|" in the first team's prevOvers, drops its final character
    // and splits it on spaces. For "1 0 4 | 2 0 6 1 " this gives ["2","0","6","1"]. A single
    // remaining character becomes a one-item list.
    private fun updateBallByBallUI(match: Matches) {
        scoreList = java.util.ArrayList()
        if (match.score != null)
            if (!match.score!!.isEmpty() && !TextUtils.isEmpty(match.score!![0].prevOvers)) {
                var overs = match.score!![0].prevOvers
                var index = overs.lastIndexOf("|") + 2
                var lastOverStr = overs.substring(index, overs.length - 1)
                if (lastOverStr.length > 1)
                    scoreList = lastOverStr.split(" ") as java.util.ArrayList<String>
                else if (lastOverStr.length == 1) scoreList.add(lastOverStr)
            }

        // With no ball data, six "-" entries keep the strip the width of a six-ball over.
        if (scoreList.size == 0) {
            scoreList.add("-")
            scoreList.add("-")
            scoreList.add("-")
            scoreList.add("-")
            scoreList.add("-")
            scoreList.add("-")
        }

        ballByballAdapter?.refreshRecyclerView(scoreList)

    }


    // Maps one ball code to an umpire image, an animation and a sound. "0", "-" and "." are dot
    // balls; "1", "2", "3", "4" and "6" are runs; "-1" is out; "-2" is wide; the ball_started
    // string shows a static ball; any code containing "-3" is a no-ball; anything else, for
    // example "5", hides the animation. If the layout lacks ivBBRun, nothing changes.
    fun updateUmpireAndText(run: String, runStr: String) {
        currentBallInfo = run
        if (view!!.findViewById<LottieAnimationView>(R.id.ivBBRun) != null) {
            view!!.findViewById<LottieAnimationView>(R.id.ivBBRun).visibility = View.VISIBLE
            if (run.equals("0") || run.equals("-") || run.equals(".")) {
                view!!.findViewById<LottieAnimationView>(R.id.ivBBRun).setAnimation("ic_0_text.json")
                view!!.findViewById<LottieAnimationView>(R.id.ivBBRun).playAnimation()
                view!!.findViewById<ImageView>(R.id.ivUmpireBB)
                    .setImageResource(R.drawable.combined_shape)
                playsound(Constants.SOUND.ZERO_RUN)

            } else if (run.equals("1")) {
                view!!.findViewById<LottieAnimationView>(R.id.ivBBRun).setAnimation("ic_1_text.json")
                view!!.findViewById<LottieAnimationView>(R.id.ivBBRun).playAnimation()
                view!!.findViewById<ImageView>(R.id.ivUmpireBB)
                    .setImageResource(R.drawable.ic_umpire_123_runs)
                playsound(Constants.SOUND.ONE_RUN)
            } else if (run.equals("2")) {
                view!!.findViewById<LottieAnimationView>(R.id.ivBBRun).setAnimation("ic_2_text.json")
                view!!.findViewById<LottieAnimationView>(R.id.ivBBRun).playAnimation()
                view!!.findViewById<ImageView>(R.id.ivUmpireBB)
                    .setImageResource(R.drawable.ic_umpire_123_runs)
                playsound(Constants.SOUND.TWO_RUN)
            } else if (run.equals("3")) {
                view!!.findViewById<LottieAnimationView>(R.id.ivBBRun).setAnimation("ic_3_text.json")
                view!!.findViewById<LottieAnimationView>(R.id.ivBBRun).playAnimation()
                view!!.findViewById<ImageView>(R.id.ivUmpireBB)
                    .setImageResource(R.drawable.ic_umpire_123_runs)
                playsound(Constants.SOUND.THREE_RUN)
            } else if (run.equals("4")) {
                view!!.findViewById<LottieAnimationView>(R.id.ivBBRun).setAnimation("ic_4_text.json")
                view!!.findViewById<LottieAnimationView>(R.id.ivBBRun).playAnimation()
                view!!.findViewById<ImageView>(R.id.ivUmpireBB)
                    .setImageResource(R.drawable.ic_umpire_4)
                playsound(Constants.SOUND.FOUR_RUN)
            } else if (run.equals("6")) {
                view!!.findViewById<LottieAnimationView>(R.id.ivBBRun).setAnimation("ic_6_text.json")
                view!!.findViewById<LottieAnimationView>(R.id.ivBBRun).playAnimation()
                view!!.findViewById<ImageView>(R.id.ivUmpireBB)
                    .setImageResource(R.drawable.ic_boundary6)
                playsound(Constants.SOUND.SIX_RUN)
            } else if (run.equals("-1")) {
                view!!.findViewById<LottieAnimationView>(R.id.ivBBRun).setAnimation("ic_out_text.json")
                view!!.findViewById<LottieAnimationView>(R.id.ivBBRun).playAnimation()
                view!!.findViewById<ImageView>(R.id.ivUmpireBB)
                    .setImageResource(R.drawable.ic_out)
                playsound(Constants.SOUND.WICKET)
            } else if (run.equals("-2")) {
                view!!.findViewById<LottieAnimationView>(R.id.ivBBRun)
                    .setAnimation("ic_wide_text.json")
                view!!.findViewById<LottieAnimationView>(R.id.ivBBRun).playAnimation()
                view!!.findViewById<ImageView>(R.id.ivUmpireBB)
                    .setImageResource(R.drawable.ic_wide)
                playsound(Constants.SOUND.WIDE)
            } else if (run.equals(getString(R.string.ball_started))) {
                Glide.with(context!!).load(R.drawable.ic_ball)
                    .apply(RequestOptions().override(100, 100))
                    .into(view!!.findViewById<LottieAnimationView>(R.id.ivBBRun))
                view!!.findViewById<ImageView>(R.id.ivUmpireBB)
                    .setImageResource(R.drawable.combined_shape)
                playsound(Constants.SOUND.BALL_STARTED)
            } else if (run.contains("-3")) {
                view!!.findViewById<LottieAnimationView>(R.id.ivBBRun)
                    .setAnimation("ic_noball_text.json")
                view!!.findViewById<LottieAnimationView>(R.id.ivBBRun).playAnimation()
                view!!.findViewById<ImageView>(R.id.ivUmpireBB)
                    .setImageResource(R.drawable.ic_noball)
                playsound(Constants.SOUND.NO_BALL)
            } else {
                view!!.findViewById<LottieAnimationView>(R.id.ivBBRun).visibility = View.GONE
                view!!.findViewById<ImageView>(R.id.ivUmpireBB)
                    .setImageResource(R.drawable.combined_shape)
            }
        }
    }

    // Created once in onCreateView and shared by every playsound call until onDestroy releases it.
    lateinit var mediaPlayer: MediaPlayer

    // Builds the sound URL as BASE_URL plus an optional language folder plus the sound name. For
    // example, "Tamil" gives BASE_URL + "tamil/" + sound, and a language id not listed uses
    // BASE_URL + sound. While the speaker is on, reset stops any sound still playing, prepareAsync
    // loads the new one, and the prepared listener starts it. Errors are logged.
    private fun playsound(sound: String?) {
        var soundUrl = Uri.parse(Constants.SOUND.BASE_URL + sound)
        when (sharedPref.getLangId()) {
            "Telugu" -> {
                soundUrl = Uri.parse(Constants.SOUND.BASE_URL + "telugu/" + sound)
            }
            "Marathi" -> {
                soundUrl = Uri.parse(Constants.SOUND.BASE_URL + "marathi/" + sound)
            }
            "English" -> {
                soundUrl = Uri.parse(Constants.SOUND.BASE_URL + "english/" + sound)
            }
            "Tamil" -> {
                soundUrl = Uri.parse(Constants.SOUND.BASE_URL + "tamil/" + sound)
            }
            "Kannada" -> {
                soundUrl = Uri.parse(Constants.SOUND.BASE_URL + "kannada/" + sound)
            }
            "Bengali" -> {
                soundUrl = Uri.parse(Constants.SOUND.BASE_URL + "bengali/" + sound)
            }
        }
        try {
            if (isSpeakerOn) {
                if (mediaPlayer != null) {
                    mediaPlayer.reset()
                    mediaPlayer.setDataSource(context!!, soundUrl)
                    mediaPlayer.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                        override fun onPrepared(mp: MediaPlayer?) {
                            mediaPlayer.start()
                        }

                    })
                    mediaPlayer.prepareAsync()
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "playsound: " + e.message)
        }
    }


    // The isInitialized checks are needed because the handler exists only after a slider response
    // started rotation, and the player exists only if onCreateView ran. Clearing the handler stops
    // the banner runnable from reposting itself.
    override fun onDestroy() {
        super.onDestroy()
        if (this::handler.isInitialized) handler.removeCallbacksAndMessages(null)
        if (this::mediaPlayer.isInitialized && mediaPlayer != null)
            mediaPlayer.release()

    }

}
