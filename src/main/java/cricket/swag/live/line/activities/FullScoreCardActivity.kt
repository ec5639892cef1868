package cricket.swag.live.line.activities

import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.galnelio.can.livebus.core.LiveBus
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import cricket.swag.live.line.R
import cricket.swag.live.line.adapters.ViewPagerAdapter
import cricket.swag.live.line.dataProviders.CommunityDataProviders
import cricket.swag.live.line.dialogs.LanguageDialog
import cricket.swag.live.line.fragments.LiveLineFragment
import cricket.swag.live.line.listener.DialogCallback
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.Matches
import cricket.swag.live.line.utility.ActivityLoader
import cricket.swag.live.line.utility.AppController
import cricket.swag.live.line.utility.Constants
import cricket.swag.live.line.utility.HatkeAnalyticsConstants

import io.socket.client.Socket
import io.socket.emitter.Emitter

import kotlinx.android.synthetic.main.activity_full_score_card.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * Match screen with the live line and scorecard tabs. It fetches the match once over HTTP and then
 * follows the match room of the shared score socket, handing every update to both tabs through
 * LiveBus.
 */
class FullScoreCardActivity : AppCompatActivity() {

    val TAG = "FullScoreCardActivity"
    /**
     * Stays 0 when the intent has no id; it is then sent as is to the API and the room.
     */
    var MATCH_ID = 0
    var MATCH_NAME = ""
    /**
     * True opens page 1, the scorecard, instead of the live line.
     */
    var openFull = false
    lateinit var appController: AppController
    /**
     * Owned by AppController and shared. This screen only adds and removes its own listeners and
     * never disconnects it.
     */
    lateinit var scoreSocket: Socket
    lateinit var viewPagerAdapter: ViewPagerAdapter

    // The listeners are kept in fields so that onPause removes only these from the shared socket

    // The match room answers a switch with the whole match as one object
    private val allDataListener = Emitter.Listener { args ->
        runOnUiThread {
            // Socket listeners are called off the main thread, and postScore needs the main
            // thread. A payload that does not parse is only logged.
            try {
                val match = Gson().fromJson(args[0].toString(), Matches::class.java)
                // The shared socket can carry other matches, so only this screen's id is posted.
                if (match.matchId == MATCH_ID) {
                    postScore(match)
                }
            } catch (e: Exception) {
                Log.e(TAG, "all_data socket err: " + e.message)
            }
        }
    }

    // Changes come as a list of matches; only this screen's match is taken from it
    private val deltaChangeListener = Emitter.Listener { args ->
        runOnUiThread {
            try {
                // The TypeToken keeps the element type of the list, which erasure would otherwise
                // drop.
                val listType = object : TypeToken<List<Matches>>() {}.type
                val matches: List<Matches> = Gson().fromJson(args[0].toString(), listType)
                // Every entry with this id is posted, so a list with the match twice posts it
                // twice and the later one stays.
                for (match in matches) {
                    if (match.matchId == MATCH_ID) {
                        postScore(match)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "delta_change socket err: " + e.message)
            }
        }
    }

    // The payload is an array whose first object holds the ball's run code and its text
    private val ballUpdateListener = Emitter.Listener { args ->
        runOnUiThread {
            try {
                // An empty array or a missing score throws and is only logged. A missing score_str
                // gives an empty string.
                val scoreCard: JSONObject = JSONArray(args[0].toString()).getJSONObject(0)
                val score: String = scoreCard.getString("score")
                val scoreStr: String = scoreCard.optString("score_str")
                getLiveLineFragment().updateUmpireAndText(score, scoreStr)
            } catch (e: Exception) {
                Log.e(TAG, "" + e.message)
            }
        }
    }

    // The live line shows its ball-started signal for the ball_started text
    private val ballStartedListener = Emitter.Listener {
        // Any payload of ball_started is ignored. Only the resource text is shown, with an empty
        // second line.
        runOnUiThread {
            try {
                getLiveLineFragment().updateUmpireAndText(getString(R.string.ball_started), "")
            } catch (e: Exception) {
                Log.e(TAG, "" + e.message)
            }
        }
    }

    // Room membership does not survive a disconnect, so the match room is asked for again
    private val connectListener = Emitter.Listener {
        // Runs on the socket thread. It only emits, so no UI work is done here.
        Log.w(TAG, "Score socket reconnected.")
        // Attached only while resumed. A reconnect during pause is covered by the switch that
        // getScore sends on the next resume.
        scoreSocket.emit(Constants.SCORE_SOCKET.EVENT_SWITCH_ROOM, MATCH_ID, Constants.SCORE_SOCKET.ALL)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_score_card)
        appController = AppController.getInstance()
        // Read first, because the toolbar title and the adapter use these values.
        readIntent()

        toolbarFullScore.title = MATCH_NAME
        toolbarFullScore.setNavigationOnClickListener {
            appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.FULLSCORE_MENU_SOFTBACK)
            finish()
        }

        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager, this, MATCH_ID)
        vpScore.adapter = viewPagerAdapter
        tlFullScore.setupWithViewPager(vpScore)
        if (openFull) vpScore.currentItem = 1
        // Added after the first page is chosen, so only the user's own switches are logged
        vpScore.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.FULLSCORE_MENU_LIVELINE)
                    1 -> appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.FULLSCORE_MENU_SCORECARD)
                }
            }
        })

        fabFullScoreChat.setOnClickListener {
            openLangSelectionDialog()
        }

        // Must be set here, before onResume, because getScore uses the lateinit field.
        scoreSocket = appController.scoreSocketConnection
        getScoreFromApi()
    }

    private fun readIntent() {
        MATCH_ID = intent.getIntExtra(Constants.INTENT_PARAMS.INTENT_PARAM_MATCH_ID, 0)
        // getStringExtra gives null when the extra is missing. The title is then empty.
        MATCH_NAME = intent.getStringExtra(Constants.INTENT_PARAMS.INTENT_PARAM_MATCH_NAME) ?: ""
        openFull = intent.getBooleanExtra(Constants.INTENT_PARAMS.INTENT_PARAM_OPENFULL, false)
    }

    // First full state of the match, shown before the socket sends anything
    private fun getScoreFromApi() {
        // Errors are only logged, and the tabs then wait for the socket.
        CommunityDataProviders()
            .getMatchById(MATCH_ID.toString(), object : ResponseCallback<Matches> {
                override fun onSuccess(result: Matches) {
                    // runOnUiThread runs at once when already on the main thread, so this holds
                    // whichever thread calls back.
                    runOnUiThread {
                        postScore(result)
                    }
                }

                override fun onError(throwable: Throwable) {
                    Log.e(TAG, "" + throwable.message)
                }
            })
    }

    // Both tabs subscribe under their own TAG values and read the whole match
    private fun postScore(match: Matches) {
        // setLiveEventValue needs the main thread. Every caller here gets there through
        // runOnUiThread.
        LiveBus.getInstance().setLiveEventValue("LiveLineFragment", match)
        LiveBus.getInstance().setLiveEventValue("FullScoreFragment", match)
    }

    private fun getLiveLineFragment(): LiveLineFragment {
        // Page 0 must be the live line. Anything else throws ClassCastException, which the socket
        // listeners catch and log.
        return viewPagerAdapter.getFragmentAtPosition(0) as LiveLineFragment
    }

    private fun getScore() {
        // Each on() adds the listener again. stopScore removes these same instances, so every
        // resume needs its pause.
        scoreSocket.on(Constants.SCORE_SOCKET.ALL_DATA, allDataListener)
        scoreSocket.on(Constants.SCORE_SOCKET.DELTA_CHANGE, deltaChangeListener)
        scoreSocket.on(Constants.SCORE_SOCKET.EVENT_BALL_STARTED, ballStartedListener)
        scoreSocket.on(Constants.SCORE_SOCKET.EVENT_BALL_UPDATE, ballUpdateListener)
        scoreSocket.on(Socket.EVENT_CONNECT, connectListener)
        // Asked after the listeners are attached, so the room's first all_data is not missed
        scoreSocket.emit(Constants.SCORE_SOCKET.EVENT_SWITCH_ROOM, MATCH_ID, Constants.SCORE_SOCKET.ALL)
    }

    private fun stopScore() {
        // Removing by instance leaves other screens' handlers on the shared socket. The room is
        // not left.
        scoreSocket.off(Constants.SCORE_SOCKET.ALL_DATA, allDataListener)
        scoreSocket.off(Constants.SCORE_SOCKET.DELTA_CHANGE, deltaChangeListener)
        scoreSocket.off(Constants.SCORE_SOCKET.EVENT_BALL_STARTED, ballStartedListener)
        scoreSocket.off(Constants.SCORE_SOCKET.EVENT_BALL_UPDATE, ballUpdateListener)
        scoreSocket.off(Socket.EVENT_CONNECT, connectListener)
    }

    // Same route to the match chat as the live line's chat button
    private fun openLangSelectionDialog() {
        val langSelectionDialog = LanguageDialog(this)
        langSelectionDialog.callback = object : DialogCallback {
            override fun onSuccess(success: Any) {
                // The dialog must hand back the language as a String, or this cast throws.
                ActivityLoader.loadChatScreenActivity(this@FullScoreCardActivity, MATCH_ID, success as String)
            }

            override fun onFailure(failure: Any) {

            }
        }
        langSelectionDialog.show()
    }

    // Called by the live line: shown for upcoming and live matches, hidden once a match is closed
    fun showFloatingActionButton() {
        fabFullScoreChat.show()
    }

    fun hideFloatingActionButton() {
        fabFullScoreChat.hide()
    }

    override fun onResume() {
        super.onResume()
        // Joined on every resume and dropped on every pause, so no updates arrive while the screen
        // is hidden.
        getScore()
    }

    override fun onPause() {
        super.onPause()
        stopScore()
    }

    override fun onBackPressed() {
        // Logged before super, which closes the screen.
        appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.FULLSCORE_MENU_HARDBACK)
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs once per destruction, so the queue is flushed whichever back path was taken.
        appController.sendHatkeEventsToServer()
    }
}
