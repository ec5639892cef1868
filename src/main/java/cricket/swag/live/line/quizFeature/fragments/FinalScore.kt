/*
 * Shows the end-of-quiz results screen and lets the user share a challenge, return home, start
 * another quiz or send feedback. In onCreate the fragment subscribes to the sticky answer-score
 * event, and each score runs updateScore on the UI thread. updateScore reads names from the host
 * RootActivity's quizUserInfo, fills in both scores and the win or lose labels, saves userScore
 * and rootRefrence, and then opens the challenge dialog. Sharing goes through challengeUsers,
 * which asks for a dynamic link for the room and passes the result to shareQuizChallenge or
 * shareScores. Both share methods read rootRefrence and userScore, so they rely on updateScore
 * having run first.
 */
package cricket.swag.live.line.quizFeature.fragments

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.galnelio.can.livebus.core.LiveBus

import cricket.swag.live.line.R
import cricket.swag.live.line.dataProviders.QuizDataProvider
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.AnswerScores
import cricket.swag.live.line.models.GenericResponse
import cricket.swag.live.line.models.QuizUserInfo
import cricket.swag.live.line.quizFeature.RootActivity
import cricket.swag.live.line.quizFeature.fConstants
import cricket.swag.live.line.utility.ActivityLoader
import cricket.swag.live.line.utility.PreferenceStorage
import cricket.swag.live.line.utility.RequiredFunctions

import de.hdodenhof.circleimageview.CircleImageView

class FinalScore : Fragment() {
    lateinit var rootActivity:RootActivity
    /**
     * Set from the host activity's quizUserInfo on every score event. Because it is lateinit,
     * reading userName in the share methods before any score event has arrived throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rootRefrence:QuizUserInfo
    /**
     * Created in onCreateView and used there only, to choose the user's avatar source.
     */
    lateinit var prefernceStorage: PreferenceStorage
    /**
     * Fixed avatar images: the first is loaded for the user when no image is stored, and the
     * second is always loaded for the opponent.
     */
    val TESTING_URI:String = "https://robohash.org/asdfjoa?set=set2"
    val TESTING_URI_2:String = "https://robohash.org/tadsjlfj?set=set2"
    /**
     * Scores are kept as text for the share message and the challenge dialog, and both stay "0"
     * until updateScore runs.
     */
    var userScore:String="0"
    var botScore:String="0"
    /**
     * Wires every button and loads both avatars; the score and name fields are filled in later by
     * updateScore, not here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view=inflater.inflate(R.layout.fragment_final_score, container, false)
        prefernceStorage = PreferenceStorage(context!!)
        view.findViewById<Button>(R.id.sendFeedback).setOnClickListener {
            // Feedback is posted only when the box holds at least one character, so "   " is sent
            // while an empty box does nothing.
            if(requireView().findViewById<EditText>(R.id.etFeedback).text != null){
                if(requireView().findViewById<EditText>(R.id.etFeedback).text.toString().length>0){
                    provideQuizFeedback();
                }
            }
        }
        // Swaps the next-action panel for the feedback panel without leaving the screen.
        view.findViewById<Button>(R.id.back_to_home).setOnClickListener {
            requireView().findViewById<RelativeLayout>(R.id.rlNextAction).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlQuizFeedBack).visibility = View.VISIBLE
        }
        view.findViewById<Button>(R.id.home).setOnClickListener {
            // Opens the home screen before finishing the host; the cast requires the host to be a
            // RootActivity, or it throws ClassCastException.
            ActivityLoader.reloadHomeActivity(context!!)
            (context!! as RootActivity).finish()
        }
        view.findViewById<Button>(R.id.start_another_quiz).setOnClickListener {
            // Same order as the home button, but it opens a new quiz instead.
            ActivityLoader.loadQuizActivity(context!!)
            (context!! as RootActivity).finish()
        }
        view.findViewById<CardView>(R.id.shareButton).setOnClickListener {
           challengeUsers()
        }
        // The three difficulty options work like a radio group: the tapped one gets the checked
        // icon and the other two get the unchecked icon. The choice lives only in these drawables,
        // and no field records it.
        view.findViewById<TextView>(R.id.btnEasy).setOnClickListener {
            view.findViewById<TextView>(R.id.btnEasy).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context!!, R.drawable.ic_checked_selected_16),null, null,null)
            view.findViewById<TextView>(R.id.btnNei).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context!!, R.drawable.ic_checked_un_selected_16),null, null,null)
            view.findViewById<TextView>(R.id.btnDif).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context!!, R.drawable.ic_checked_un_selected_16),null, null,null)
        }
        view.findViewById<TextView>(R.id.btnNei).setOnClickListener {
            view.findViewById<TextView>(R.id.btnNei).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context!!, R.drawable.ic_checked_selected_16),null, null,null)
            view.findViewById<TextView>(R.id.btnEasy).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context!!, R.drawable.ic_checked_un_selected_16),null, null,null)
            view.findViewById<TextView>(R.id.btnDif).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context!!, R.drawable.ic_checked_un_selected_16),null, null,null)
        }
        view.findViewById<TextView>(R.id.btnDif).setOnClickListener {
            view.findViewById<TextView>(R.id.btnDif).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context!!, R.drawable.ic_checked_selected_16),null, null,null)
            view.findViewById<TextView>(R.id.btnNei).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context!!, R.drawable.ic_checked_un_selected_16),null, null,null)
            view.findViewById<TextView>(R.id.btnEasy).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context!!, R.drawable.ic_checked_un_selected_16),null, null,null)
        }

        // Uses the stored profile image when there is one and the fixed avatar otherwise; the
        // placeholder shows until Glide finishes loading.
        if(prefernceStorage.userImage==""){
            Glide.with(context!!).load(TESTING_URI)
                .placeholder(R.drawable.ic_flag_placeholder)
                .into(view.findViewById<CircleImageView>(R.id.myImage))
        }else{
            Glide.with(context!!).load(prefernceStorage.userImage)
                .placeholder(R.drawable.ic_flag_placeholder)
                .into(view.findViewById<CircleImageView>(R.id.myImage))
        }
        // The opponent always gets the same fixed avatar, whatever the score data holds.
        Glide.with(context!!).load(TESTING_URI_2)
            .placeholder(R.drawable.ic_flag_placeholder)
            .into(view.findViewById<CircleImageView>(R.id.oppImage))


        return view
    }
    /**
     * Sends the current text of the feedback box. requireView means it must run while the view
     * exists, and neither callback outcome changes the screen.
     */
    fun provideQuizFeedback(){
        QuizDataProvider().postQuizFeedBack((requireView().findViewById<EditText>(R.id.etFeedback).text.toString()),object : ResponseCallback<GenericResponse>{
            override fun onSuccess(result: GenericResponse) {
            }
            override fun onError(throwable: Throwable) {
            }
        })
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
            // Sticky subscription, so the last score posted before this fragment started is still
            // delivered. Observed with this fragment as lifecycle owner, and subscribed once.
            LiveBus.getInstance()
                .subscribeStickyLiveEvent(
                    fConstants.botplayer.EVENT_ANSWER_SCORE,
                    AnswerScores::class.java
                ).observe(
                    this,
                    Observer { scores ->
                        if (scores != null) {
                            updateScore(scores)
                        }
                    })

    }

    /**
     * Called for each score event, including the sticky replay, so the labels always show the
     * latest AnswerScores received.
     */
    private fun updateScore(score:AnswerScores) {
        // activity is null once the fragment is detached, and in that case the event is dropped.
        if(activity!=null){
            // View changes must run on the main thread; when the event already arrives there,
            // runOnUiThread runs the block at once.
            activity!!.runOnUiThread(Runnable{
                // Refreshed on every event so the share methods use the current user info.
                rootRefrence = (activity as RootActivity).quizUserInfo
                rootActivity = (activity as RootActivity)

                requireView().findViewById<TextView>(R.id.myScore).setText(score.userScore.toString())
                requireView().findViewById<TextView>(R.id.oppScore).setText(score.botScore.toString())
                requireView().findViewById<TextView>(R.id.myName).setText(rootRefrence.userName)
                requireView().findViewById<TextView>(R.id.oppName).setText(rootRefrence.botName)
                userScore=score.userScore.toString()
                botScore=score.botScore.toString()
                // A tie counts as a win for the user: with userScore 7 and botScore 7, myStatus
                // reads WIN and oppStatus reads LOSE.
                if(score.userScore>=score.botScore){
                    requireView().findViewById<View>(R.id.myResult).setBackgroundResource(R.drawable.score_correct_card)
                    requireView().findViewById<TextView>(R.id.myStatus).setText("WIN")
                    requireView().findViewById<View>(R.id.oppResult).setBackgroundResource(R.drawable.score_wrong_card)
                    requireView().findViewById<TextView>(R.id.oppStatus).setText("LOSE")

                }else{
                    requireView().findViewById<View>(R.id.oppResult).setBackgroundResource(R.drawable.score_correct_card)
                    requireView().findViewById<TextView>(R.id.oppStatus).setText("WIN")
                    requireView().findViewById<View>(R.id.myResult).setBackgroundResource(R.drawable.score_wrong_card)
                    requireView().findViewById<TextView>(R.id.myStatus).setText("LOSE")
                }

                // A new challenge dialog is built and shown on every score event, including the
                // sticky replay when the fragment first starts.
                createChallengeFriendDialog();
            });
        }

    }

    /**
     * Fallback share with no room link: the store link, then the challenge text with the user's
     * name and userScore.
     */
    fun shareScores() {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.setType("text/plain")
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Cricket Swag")
        var shareMessage =
            "https://play.google.com/store/apps/details?id=cricket.swag.live.line" + "\n"
        shareMessage =
            shareMessage + "\nI challenge you to beat me in the swag quiz. My username is " + rootRefrence.userName + ". My personal best was "+userScore+". You can also tag your friends to try and beat that score if you can't." + "\n\n"
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
        // createChooser makes the system show the app picker each time instead of reusing a
        // default share target.
        startActivity(Intent.createChooser(shareIntent, "Share your scores with friends !"))

    }

    /**
     * Like shareScores, but the dynamic link passed in as result goes at the top of the message.
     */
    fun shareQuizChallenge(result:String) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.setType("text/plain")
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Cricket Swag")
        var shareMessage =result + "\n"
        shareMessage =
            shareMessage + "\nI challenge you to beat me in the swag quiz. My username is " + rootRefrence.userName + ". My personal best was "+userScore+". You can also tag your friends to try and beat that score if you can't." + "\n\n"
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
        startActivity(Intent.createChooser(shareIntent, "Share your scores with friends !"))

    }

    /**
     * Turns the host's roomID into a string for the link request; the cast assumes the host is a
     * RootActivity.
     */
    fun challengeUsers() {
        // Falls back to the plain store link when no dynamic link could be created
        RequiredFunctions.createDynamicLinks((activity as RootActivity).roomID.toString(),object : ResponseCallback<String> {
            override fun onSuccess(result: String) {
                // Logs the link or the error under the "Code" tag before sharing.
                Log.d("Code",result)
                shareQuizChallenge(result)
            }
            override fun onError(throwable: Throwable) {
                Log.d("Code",throwable.toString())
                shareScores()
            }
        })


    }

    /**
     * Builds a fresh dialog each time it is called, with a challenge button and a close button.
     */
    fun createChallengeFriendDialog(){
            val dialog = Dialog(context!!)
            dialog.setContentView(R.layout.challenge_dialog_box)
             // getWindow is asserted non-null. Setting the layout after setContentView stretches
             // the dialog across the full width instead of wrapping its content.
             dialog.getWindow()!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val challengeButton: Button = dialog.findViewById(R.id.challengeYourFriendButton)
            challengeButton.setOnClickListener {
                // Starts the share flow before dismissing, so the chooser opens even though the
                // dialog closes.
                challengeUsers()
                dialog.dismiss()

            }
            val challengeScoreTextView: TextView = dialog.findViewById(R.id.challengeScoreTextView)
            // Shows the same userScore that the share text uses.
            challengeScoreTextView.setText(userScore)
            val closeDialogButton: ImageView = dialog.findViewById(R.id.closeDialogButton)
            closeDialogButton.setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
    }

}
