/*
 * Shows the user's prediction leaderboard standing for a match picked from a spinner, and lets
 * them redeem points or share a referral invite. onCreate requests the match list. On success,
 * initMatchSpinner fills matchMap and matchList and fetches leaderboard data for the first match
 * and for each later selection. getMatchData passes non-empty results to initPredictionData, which
 * fills the user's fields. matchId is the shared state: the spinner sets it and the redeem click
 * reads it. Redeem opens a first-place overlay with a confetti burst and writes the
 * redeemSwagPoints result into that overlay.
 */
package cricket.swag.live.line.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.appcompat.app.AppCompatActivity

import cricket.swag.live.line.R
import cricket.swag.live.line.dataProviders.UserDetailProvider
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.GenericResponse
import cricket.swag.live.line.models.MatchListResponse
import cricket.swag.live.line.models.PredictionsLeaderBoard
import cricket.swag.live.line.utility.AppController
import cricket.swag.live.line.utility.PreferenceStorage
import cricket.swag.live.line.utility.SmartHashMap

import kotlinx.android.synthetic.main.activity_prediction.*

import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

class PredictionActivity : AppCompatActivity() {
    lateinit var appController: AppController
    lateinit var sharedPref: PreferenceStorage
    val TAG: String = "PredictionActivity"
    /**
     * Display names in spinner order, taken from matchMap's values, so a spinner position indexes
     * straight into this list.
     */
    var matchList: ArrayList<String> = arrayListOf()
    /**
     * Maps match keys to display names from the match list response; getKey turns a chosen name
     * back into its key.
     */
    var matchMap = SmartHashMap<String, String>()
    /**
     * Key of the chosen match; it stays empty until the match list loads, and redeem clicks are
     * ignored while it is empty.
     */
    var matchId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prediction)
        appController = AppController.getInstance()
        sharedPref = PreferenceStorage(this)
        // The title doubles as a back control, and back here finishes the activity.
        tvTitle.setOnClickListener {
            onBackPressed()
        }

        // The progress bar stays up until leaderboard data arrives, or until initMatchSpinner
        // finds the match list empty.
        progressBar?.visibility = View.VISIBLE
        UserDetailProvider().fetchAllMatches(object : ResponseCallback<MatchListResponse> {
            override fun onSuccess(result: MatchListResponse) {
                initMatchSpinner(result)
            }

            override fun onError(throwable: Throwable) {
                Log.e("userInformation", throwable.message)
            }
        })

        // Closing hides both the overlay and its dimmed background, which redeem made visible
        // together.
        closeDialogButton.setOnClickListener {
            rlFirstPlace.visibility = View.GONE
            ivBg.visibility = View.GONE
        }
        rlShare.setOnClickListener {
            shareScore()
        }

        tvRedeemPoints.setOnClickListener {
            // Nothing to redeem until the match list has loaded and a match is chosen.
            if (matchId.isEmpty()) return@setOnClickListener
            rlFirstPlace.visibility = View.VISIBLE
            ivBg.visibility = View.VISIBLE

            // Bursts 100 pieces in any direction from the horizontal centre of viewKonfetti, a
            // third of the way down; each piece fades out after 1000 ms.
            viewKonfetti.build()
                    .addColors(Color.MAGENTA, Color.YELLOW, Color.BLUE)
                    .setDirection(0.0, 359.0)
                    .setSpeed(1f, 5f)
                    .setFadeOutEnabled(true)
                    .setTimeToLive(1000L)
                    .addShapes(Shape.RECT, Shape.CIRCLE)
                    .addSizes(Size(12))
                    .setPosition(viewKonfetti.x + viewKonfetti.width / 2, viewKonfetti.y + viewKonfetti.height / 3)
                    .burst(100)

            UserDetailProvider().redeemSwagPoints(matchId, object : ResponseCallback<GenericResponse> {
                override fun onSuccess(result: GenericResponse) {
                    Log.e("redeemSwagPoints", result.toString())
                    // The voucher text comes from result.data; a refusal shows the server's message.
                    tvPoints.text = if (result.status == 1) "Congratulations !!"+"\n"+ " You won this voucher !" else result.msg
                    // tvRedeem shows the string form of result.data whether or not the redeem
                    // succeeded.
                    tvRedeem.text = result.data.toString()
                }

                override fun onError(throwable: Throwable) {
                    Log.e("userInformation", throwable.message)
                }
            })
        }
    }


    private fun initMatchSpinner(result: MatchListResponse) {
        // Each key/name pair of the response is added to matchMap before the names are read back
        // out for the spinner.
        result.data.onEach {
            matchMap.add(it.key, it.value)
        }
        // matchList is appended to, not cleared, so the adapter sees exactly what this call added
        // to an empty list.
        matchList.addAll(matchMap.originalMap.values)
        val adapter = ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, matchList)
        spinnerMatchName.adapter = adapter
        spinnerMatchName.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The selected display name is mapped back to its key, which becomes the shared
                // matchId.
                matchId = matchMap.getKey(matchList[position])
                progressBar?.visibility = View.VISIBLE
                getMatchData(matchId)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        // Runs the first fetch without waiting for a selection event. A response with no entries
        // leaves nothing to fetch.
        if (matchList.isEmpty()) {
            progressBar?.visibility = View.GONE
            return
        }
        matchId = matchMap.getKey(matchList[0])
        getMatchData(matchId)
    }

    /**
     * The progress bar is hidden on success in both branches; an empty leaderboard shows rlEmpty
     * and hides the points.
     */
    private fun getMatchData(matchId: String) {
        UserDetailProvider().fetchLeaderBoardData(matchId, object : ResponseCallback<PredictionsLeaderBoard> {
            override fun onSuccess(result: PredictionsLeaderBoard) {
                progressBar?.visibility = View.GONE
                if (result.data.isNotEmpty()) {
                    rlEmpty.visibility = View.GONE
                    tvSwagPoints.visibility = View.VISIBLE
                    initPredictionData(result)
                } else {
                    rlEmpty.visibility = View.VISIBLE
                    tvSwagPoints.visibility = View.GONE
                }
            }

            override fun onError(throwable: Throwable) {
                Log.e("userInformation", throwable.message)
            }
        })
    }

    private fun initPredictionData(result: PredictionsLeaderBoard) {
        var myscorePresent = false
        // Only the entry flagged myScore fills the user fields. If several are flagged, the last
        // one wins; if none is, the empty state covers them.
        result.data.onEach {
            if (it.myScore) {
                tvUserWins.text = it.wins.toString()
                tvSwagPoints.text = it.points.toString()
                tvUserName.text = it.display_name
                tvUserAttempts.text = it.attempts.toString()
                tvUserRank.text = "Rank : ${it.rank}"
                // The label changes by rank, e.g. rank 3 with 40 points reads "Redeem 40 points",
                // while rank 1 gets a congratulation text instead.
                if (it.rank == 1) {
                    tvRedeemPoints.text = "Rank 1! Congratulations!"
                } else {
                    tvRedeemPoints.text = "Redeem ${it.points} points"
                }
                myscorePresent = true
            }
        }

        // Non-empty data with no entry flagged myScore still ends in the empty state.
        if (myscorePresent) {
            rlEmpty.visibility = View.GONE
            tvSwagPoints.visibility = View.VISIBLE
        } else {
            rlEmpty.visibility = View.VISIBLE
            tvSwagPoints.visibility = View.GONE
        }
        progressBar?.visibility = View.GONE
    }

    private fun shareScore() {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Predict and Win!")
        // The referral code goes into the message body and into the referrer parameter of the
        // store link.
        val refferalCode = sharedPref.getRefferalCode()
        val shareLink = "https://play.google.com/store/apps/details?id=cricket.swag.live.line&referrer=" + refferalCode + "%3Dshare%26utm_medium%3Dreferral"

        shareIntent.putExtra(Intent.EXTRA_TEXT, "\n\nPredict and win. Get the score a ball before it happens on TV. Download this superb cricketing app and win tons of rewards for the right predictions." + "\n Use my referral code to win bigger." + "\n $refferalCode " + "\nInstall by clicking link below: \n$shareLink")
        // A chooser titled with the app name lets the user pick the app that receives the
        // plain-text invite.
        startActivity(Intent.createChooser(shareIntent, getString(R.string.app_name)))
    }

    /**
     * Finishing directly skips the default back handling and closes this screen.
     */
    override fun onBackPressed() {
        finish()
    }
}
