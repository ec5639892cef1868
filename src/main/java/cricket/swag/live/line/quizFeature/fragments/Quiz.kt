/*
 * Runs one screen of a four-option timed quiz against an opponent, driven by sticky LiveBus
 * events. A question event resets the per-question state, fills in the texts, restores the buttons
 * and restarts the countdown bar. A tap on any option records its index and the time taken, locks
 * the options and posts the choice as a sticky event. An answer event, or a score event that
 * carries the answer, colours the result banner and marks the chosen and the correct option. The
 * fields `answered`, `hasAnswered`, `startTime` and `quesIndex` are shared between these paths and
 * are reset only by `updateQuestion`.
 */
package cricket.swag.live.line.quizFeature.fragments

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.galnelio.can.livebus.core.LiveBus

import cricket.swag.live.line.R
import cricket.swag.live.line.models.AnswerScores
import cricket.swag.live.line.models.QuizAnswerData
import cricket.swag.live.line.models.QuizQuestion
import cricket.swag.live.line.models.QuizSelectedOptionData
import cricket.swag.live.line.models.QuizUserInfo
import cricket.swag.live.line.quizFeature.RootActivity
import cricket.swag.live.line.quizFeature.fConstants.botplayer.Companion.EVENT_ANSWER_SCORE
import cricket.swag.live.line.quizFeature.fConstants.botplayer.Companion.EVENT_CORRECT_ANSWER
import cricket.swag.live.line.quizFeature.fConstants.botplayer.Companion.EVENT_QUESTION
import cricket.swag.live.line.quizFeature.fConstants.botplayer.Companion.EVENT_USER_OPTIONS
import cricket.swag.live.line.quizFeature.fConstants.essentials.Companion.MAX_QUESTION_TIMEOUT
import cricket.swag.live.line.quizFeature.fConstants.essentials.Companion.QUESTION_REFRESH_RATE
import cricket.swag.live.line.quizFeature.fConstants.essentials.Companion.SOCKET_TESTING
import cricket.swag.live.line.quizFeature.fConstants.essentials.Companion.TIMER_CHECK_TAG
import cricket.swag.live.line.utility.PreferenceStorage

import de.hdodenhof.circleimageview.CircleImageView

class Quiz : Fragment() {

    /**
     * Number of questions received so far. It is incremented before display, so the first question
     * is shown as number 1.
     */
    var quesIndex : Int = 0
    /**
     * Guards the four click handlers so that only the first tap on a question counts.
     * `updateQuestion` clears it again.
     */
    var hasAnswered : Boolean = false
    lateinit var prefernceStorage : PreferenceStorage

    /**
     * The chosen option as a string index, where "0" to "3" map to optionA to optionD. "-1" means
     * nothing has been picked yet, and `updateAnswer` uses that value to show the not-answered
     * result.
     */
    var answered : String = "-1"
    /**
     * Assigned in `updateQuestion` from the hosting `RootActivity`. It is read there to fill in
     * the question count and both player names.
     */
    lateinit var rootRefrence : QuizUserInfo
    /**
     * Wall-clock time in milliseconds at which the current question arrived; the click handlers
     * subtract it to get the answer time.
     */
    var startTime : Long = 0

    /**
     * Used as the user's picture only when the stored user image is an empty string;
     * `TESTING_URI_2` is always used for the opponent's picture.
     */
    val TESTING_URI = "https://robohash.org/asdfjoa?set=set2"
    val TESTING_URI_2 = "https://robohash.org/tadsjlfj?set=set2"

    // Drains the question progress bar and locks the options once time runs out
    val PROGRESS_BAR_TIMER : CountDownTimer = object : CountDownTimer(MAX_QUESTION_TIMEOUT, QUESTION_REFRESH_RATE) {
        // Takes 2 off the bar's progress on each tick, starting from the 1000 that
        // `updateQuestion` sets before it starts the timer.
        override fun onTick(remainingMilliSeconds: Long) {
            activity?.runOnUiThread {
                requireView().findViewById<ProgressBar>(R.id.questionTimeLeftProgressBar).progress -= 2
            }
        }

        // Only disables the buttons when the timer finishes. `answered` stays "-1", so a later
        // answer event shows the not-answered result.
        override fun onFinish() {
            Log.e(TIMER_CHECK_TAG, "Question Progress Bar")
            activity?.runOnUiThread {
                disableButtons()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // `prefernceStorage` must already be set by `onCreateView`, which the fragment lifecycle
        // runs before this method; otherwise the lateinit read throws.
        if(prefernceStorage.getUserImage() == "")
        {
            Glide.with(context!!).load(TESTING_URI)
                .placeholder(R.drawable.ic_flag_placeholder)
                .into(requireView().findViewById<CircleImageView>(R.id.myProfilePicture))
        }
        else
        {
            Glide.with(context!!).load(prefernceStorage.getUserImage())
                .placeholder(R.drawable.ic_flag_placeholder)
                .into(requireView().findViewById<CircleImageView>(R.id.myProfilePicture))
        }


        // The opponent picture does not depend on any stored value.
        Glide.with(context!!).load(TESTING_URI_2)
            .placeholder(R.drawable.ic_flag_placeholder)
            .into(requireView().findViewById<CircleImageView>(R.id.oppProfilePicture))

        // The four click handlers differ only in the button they style and the index string they
        // store. A change to one usually has to be repeated in all four.
        requireView().findViewById<Button>(R.id.optionA)?.setOnClickListener {
            if(hasAnswered == false)
            {
                // Cancelling the countdown keeps its `onFinish` from running later for a question
                // that has already been answered.
                PROGRESS_BAR_TIMER.cancel()
                requireView().findViewById<TextView>(R.id.resultLinearLayout)?.setBackgroundColor(resources.getColor(R.color.myBlue))
                requireView().findViewById<TextView>(R.id.resultLinearLayout)?.setText(resources.getString(R.string.waiting))
                // Set before any event is posted, so a second tap that arrives before the buttons
                // are disabled is ignored.
                hasAnswered = true
                answered = "0"
                requireView().findViewById<Button>(R.id.optionA)?.setBackgroundResource(R.drawable.round_button)
                requireView().findViewById<Button>(R.id.optionA)?.setTextColor(Color.WHITE)
                // Marks the tapped button as the chosen one until `updateAnswer` restyles it as
                // right or wrong.
                var drawable = ContextCompat.getDrawable(context!!, R.drawable.ic_checked_selected)
                requireView().findViewById<Button>(R.id.optionA)?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                val endTime = System.currentTimeMillis()
                // For example, a question that arrived at `startTime` 10000 and is tapped at 13250
                // gives 3250. The data object then carries the string "3250".
                val timeTaken =   endTime  - startTime
                var data = QuizSelectedOptionData(answered, timeTaken.toString() + "")
                onOptionSelected(data)
            }
        }

        // Same steps as optionA, storing index "1".
        requireView().findViewById<Button>(R.id.optionB)?.setOnClickListener {
            if(hasAnswered == false)
            {
                PROGRESS_BAR_TIMER.cancel()
                requireView().findViewById<TextView>(R.id.resultLinearLayout)?.setBackgroundColor(resources.getColor(R.color.myBlue))
                requireView().findViewById<TextView>(R.id.resultLinearLayout)?.setText(resources.getString(R.string.waiting))
                hasAnswered = true
                answered = "1"
                requireView().findViewById<Button>(R.id.optionB)?.setBackgroundResource(R.drawable.round_button)
                requireView().findViewById<Button>(R.id.optionB)?.setTextColor(Color.WHITE)
                var drawable = ContextCompat.getDrawable(context!!, R.drawable.ic_checked_selected)
                requireView().findViewById<Button>(R.id.optionB)?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                val endTime = System.currentTimeMillis()
                val timeTaken =   endTime  - startTime
                var data = QuizSelectedOptionData(answered, timeTaken.toString() + "")
                onOptionSelected(data)
            }
        }

        // Same steps as optionA, storing index "2".
        requireView().findViewById<Button>(R.id.optionC)?.setOnClickListener {
            if(hasAnswered == false)
            {
                PROGRESS_BAR_TIMER.cancel()
                requireView().findViewById<TextView>(R.id.resultLinearLayout)?.setBackgroundColor(resources.getColor(R.color.myBlue))
                requireView().findViewById<TextView>(R.id.resultLinearLayout)?.setText(resources.getString(R.string.waiting))
                hasAnswered = true
                answered = "2"
                requireView().findViewById<Button>(R.id.optionC)?.setBackgroundResource(R.drawable.round_button)
                requireView().findViewById<Button>(R.id.optionC)?.setTextColor(Color.WHITE)
                var drawable = ContextCompat.getDrawable(context!!, R.drawable.ic_checked_selected)
                requireView().findViewById<Button>(R.id.optionC)?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                val endTime = System.currentTimeMillis()
                val timeTaken =   endTime  - startTime
                var data = QuizSelectedOptionData(answered, timeTaken.toString() + "")
                onOptionSelected(data)
            }
        }

        // Same steps as optionA, storing index "3". This handler also logs the elapsed time.
        requireView().findViewById<Button>(R.id.optionD)?.setOnClickListener {
            if(hasAnswered == false)
            {
                PROGRESS_BAR_TIMER.cancel()
                requireView().findViewById<TextView>(R.id.resultLinearLayout)?.setBackgroundColor(resources.getColor(R.color.myBlue))
                requireView().findViewById<TextView>(R.id.resultLinearLayout)?.setText(resources.getString(R.string.waiting))
                hasAnswered = true
                answered = "3"
                requireView().findViewById<Button>(R.id.optionD)?.setBackgroundResource(R.drawable.round_button)
                requireView().findViewById<Button>(R.id.optionD)?.setTextColor(Color.WHITE)
                var drawable = ContextCompat.getDrawable(context!!, R.drawable.ic_checked_selected)
                requireView().findViewById<Button>(R.id.optionD)?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                val endTime = System.currentTimeMillis()
                val timeTaken =   endTime  - startTime
                Log.e(SOCKET_TESTING, "time : " + timeTaken.toString())
                var data = QuizSelectedOptionData(answered, timeTaken.toString() + "")
                onOptionSelected(data)
            }
        }
    }

    /**
     * Creates `prefernceStorage` here, before the view exists, because `onViewCreated` reads it
     * straight away.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        prefernceStorage = PreferenceStorage(context!!)
        return inflater.inflate(R.layout.fragment_quiz, container, false)
    }

    /**
     * Subscribed once per fragment, so a pause and resume adds no observer. Being sticky, each
     * event replays its last value when the fragment first starts, so a question that arrived
     * before this screen is still shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Score updates also carry the correct answer, so they lead to the same result display as
        // the correct-answer event.
        LiveBus.getInstance()
            .subscribeStickyLiveEvent(
                EVENT_ANSWER_SCORE,
                AnswerScores::class.java
            ).observe(this, object : Observer<AnswerScores> {
                override fun onChanged(value: AnswerScores?) {
                    if (value != null)
                        updateAnswerScore(value)
                }
            })

        // Each question event restarts the per-question state and the countdown bar.
        LiveBus.getInstance()
            .subscribeStickyLiveEvent(
                EVENT_QUESTION,
                QuizQuestion::class.java
            ).observe(this, object : Observer<QuizQuestion> {
                override fun onChanged(value: QuizQuestion?) {
                    if (value != null)
                        updateQuestion(value)
                }
            })

        // A null event value is ignored in all three subscriptions.
        LiveBus.getInstance()
            .subscribeStickyLiveEvent(
                EVENT_CORRECT_ANSWER,
                QuizAnswerData::class.java
            ).observe(this, object : Observer<QuizAnswerData> {
                override fun onChanged(value: QuizAnswerData?) {
                    if (value != null)
                        updateAnswer(value)
                }
            })
    }

    /**
     * Compares the stored `answered` string with `answer.answer`. There are three outcomes: a
     * match shows the right-answer banner, "-1" shows the not-answered banner, and anything else
     * shows the wrong-answer banner. After that, the button whose index equals `answer.answer`
     * always gets the correct style. If the user was wrong, their own button is first given the
     * wrong style, so both buttons end up marked. For example, if `answered` is "2" and the answer
     * is "0", optionC is marked wrong and optionA correct.
     */
    private fun updateAnswer(answer: QuizAnswerData) {
        Log.e(SOCKET_TESTING, "asdfa " + answer.answer)
        if(answered == answer.answer)
        {
            requireView().findViewById<TextView>(R.id.resultLinearLayout)?.setBackgroundColor(resources.getColor(R.color.myGreen))
            requireView().findViewById<TextView>(R.id.resultLinearLayout)?.setText(resources.getString(R.string.right_answer))
        }
        else if(answered == "-1")
        {
            requireView().findViewById<TextView>(R.id.resultLinearLayout)?.setBackgroundColor(resources.getColor(R.color.myBlue))
            requireView().findViewById<TextView>(R.id.resultLinearLayout)?.setText(resources.getString(R.string.you_didnt_answer))
        }
        else
        {
            requireView().findViewById<TextView>(R.id.resultLinearLayout)?.setBackgroundColor(resources.getColor(R.color.myRed))
            requireView().findViewById<TextView>(R.id.resultLinearLayout)?.setText(resources.getString(R.string.wrong_answer))

            // Only reached when the user picked an option other than the correct one; "-1" was
            // handled above.
            when(answered)
            {
                "0"-> {
                    requireView().findViewById<Button>(R.id.optionA)?.setBackgroundResource(R.drawable.round_button_wrong)
                    var drawable = ContextCompat.getDrawable(context!!, R.drawable.ic_checked_selected)
                    requireView().findViewById<Button>(R.id.optionA)?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                }

                "1" -> {
                    requireView().findViewById<Button>(R.id.optionB)?.setBackgroundResource(R.drawable.round_button_wrong)
                    var drawable = ContextCompat.getDrawable(context!!, R.drawable.ic_checked_selected)
                    requireView().findViewById<Button>(R.id.optionB)?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                }

                "2" ->  {
                    requireView().findViewById<Button>(R.id.optionC)?.setBackgroundResource(R.drawable.round_button_wrong)
                    var drawable = ContextCompat.getDrawable(context!!, R.drawable.ic_checked_selected)
                    requireView().findViewById<Button>(R.id.optionC)?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                }
                "3" ->  {
                    requireView().findViewById<Button>(R.id.optionD)?.setBackgroundResource(R.drawable.round_button_wrong)
                    var drawable = ContextCompat.getDrawable(context!!, R.drawable.ic_checked_selected)
                    requireView().findViewById<Button>(R.id.optionD)?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                }
            }
        }

        // An answer outside "0" to "3" matches no branch, so no option is marked correct.
        when(answer.answer)
        {
            "0"-> {
                requireView().findViewById<Button>(R.id.optionA)?.setBackgroundResource(R.drawable.round_button_correct)
                var drawable = ContextCompat.getDrawable(context!!, R.drawable.ic_checked_selected)
                requireView().findViewById<Button>(R.id.optionA)?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            }

            "1" -> {
                requireView().findViewById<Button>(R.id.optionB)?.setBackgroundResource(R.drawable.round_button_correct)
                var drawable = ContextCompat.getDrawable(context!!, R.drawable.ic_checked_selected)
                requireView().findViewById<Button>(R.id.optionB)?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            }

            "2" ->  {
                requireView().findViewById<Button>(R.id.optionC)?.setBackgroundResource(R.drawable.round_button_correct)
                var drawable = ContextCompat.getDrawable(context!!, R.drawable.ic_checked_selected)
                requireView().findViewById<Button>(R.id.optionC)?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            }
            "3" ->  {
                requireView().findViewById<Button>(R.id.optionD)?.setBackgroundResource(R.drawable.round_button_correct)
                var drawable = ContextCompat.getDrawable(context!!, R.drawable.ic_checked_selected)
                requireView().findViewById<Button>(R.id.optionD)?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            }
        }
    }

    /**
     * Clears `answered` and `hasAnswered` and stamps `startTime` before any UI work, so a tap on
     * the new question is timed from here. The UI updates run only if the fragment is still
     * attached to an activity.
     */
    fun updateQuestion(question : QuizQuestion)
    {
        answered = "-1"
        hasAnswered = false
        startTime = System.currentTimeMillis()
        Log.e(SOCKET_TESTING, "qIndex : " + quesIndex.toString())
        Log.e(SOCKET_TESTING, question.question)
        // Incremented before the label is built. For example, with 10 total questions, the third
        // call shows "Question 3/10".
        quesIndex += 1

        activity?.runOnUiThread {
            // The cast assumes this fragment is hosted by `RootActivity`, which supplies the total
            // question count and both names.
            rootRefrence = (activity as RootActivity).quizUserInfo
            requireView().findViewById<TextView>(R.id.resultLinearLayout)?.setBackgroundColor(Color.TRANSPARENT)
            requireView().findViewById<TextView>(R.id.resultLinearLayout)?.setText("")
            requireView().findViewById<TextView>(R.id.questionNumberTextView)?.setText("Question " + quesIndex.toString() + "/" + rootRefrence.totalQuestions.toString())
            requireView().findViewById<TextView>(R.id.questionTextView)?.setText(question.question)
            // Restores all four buttons to their default look, undoing the selected, correct or
            // wrong styling from the previous question.
            enableButtons()

            requireView().findViewById<Button>(R.id.optionA)?.setText(question.options.x0)
            requireView().findViewById<Button>(R.id.optionB)?.setText(question.options.x1)
            requireView().findViewById<Button>(R.id.optionC)?.setText(question.options.x2)
            requireView().findViewById<Button>(R.id.optionD)?.setText(question.options.x3)

            requireView().findViewById<TextView>(R.id.myname)?.setText(rootRefrence.userName)
            requireView().findViewById<TextView>(R.id.oppname)?.setText(rootRefrence.botName)

            // The timer is cancelled before the bar is refilled and the timer restarted. A
            // countdown still running from the previous question would otherwise keep draining the
            // bar and could disable the new question's buttons.
            PROGRESS_BAR_TIMER.cancel()
            requireView().findViewById<ProgressBar>(R.id.questionTimeLeftProgressBar)?.progress = 1000
            PROGRESS_BAR_TIMER.start()
        }
    }

    /**
     * Shows both scores and then passes the answer carried by the score event to `updateAnswer`,
     * after turning it into a string. That conversion lets it match the "0" to "3" strings that
     * `answered` holds.
     */
    fun updateAnswerScore(answerScores: AnswerScores)
    {
        Log.e(SOCKET_TESTING, answerScores.userScore.toString() + " " + answerScores.botScore.toString())
        requireView().findViewById<TextView>(R.id.myscore)?.setText("Score : " + answerScores.userScore)
        requireView().findViewById<TextView>(R.id.oppscore)?.setText("Score : " + answerScores.botScore)
        updateAnswer(QuizAnswerData(answerScores.answer.toString()))
    }

    /**
     * Locks all options before posting the choice. The event is sticky, so a subscriber that
     * starts later still receives the latest choice.
     */
    fun onOptionSelected(currResponse : QuizSelectedOptionData){
        disableButtons()
        Log.e(SOCKET_TESTING, currResponse.toString())
        LiveBus.getInstance().postStickyLiveEventValue(EVENT_USER_OPTIONS , currResponse)
    }

    /**
     * The one drawable obtained below is set on all four buttons as their unselected check icon.
     * Each button also gets the same background style and the same fixed text colour.
     */
    fun enableButtons()
    {
        activity?.runOnUiThread {
            requireView().findViewById<Button>(R.id.optionA)?.isEnabled = true
            requireView().findViewById<Button>(R.id.optionB)?.isEnabled = true
            requireView().findViewById<Button>(R.id.optionC)?.isEnabled = true
            requireView().findViewById<Button>(R.id.optionD)?.isEnabled = true
            requireView().findViewById<Button>(R.id.optionA)?.setBackgroundResource(R.drawable.option_button_style)
            requireView().findViewById<Button>(R.id.optionA)?.setTextColor(Color.parseColor("#641098"))
            var drawable = ContextCompat.getDrawable(context!!, R.drawable.ic_checked_blue)
            requireView().findViewById<Button>(R.id.optionA)?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)

            requireView().findViewById<Button>(R.id.optionB)?.setBackgroundResource(R.drawable.option_button_style)
            requireView().findViewById<Button>(R.id.optionB)?.setTextColor(Color.parseColor("#641098"))
            requireView().findViewById<Button>(R.id.optionB)?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)

            requireView().findViewById<Button>(R.id.optionC)?.setBackgroundResource(R.drawable.option_button_style)
            requireView().findViewById<Button>(R.id.optionC)?.setTextColor(Color.parseColor("#641098"))
            requireView().findViewById<Button>(R.id.optionC)?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)

            requireView().findViewById<Button>(R.id.optionD)?.setBackgroundResource(R.drawable.option_button_style)
            requireView().findViewById<Button>(R.id.optionD)?.setTextColor(Color.parseColor("#641098"))
            requireView().findViewById<Button>(R.id.optionD)?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        }
    }

    /**
     * Only changes whether the buttons can be tapped and leaves their styling alone. The selected
     * or result marking therefore stays visible after the buttons are locked.
     */
    fun disableButtons()
    {
        activity?.runOnUiThread {
            requireView().findViewById<Button>(R.id.optionA)?.isEnabled = false
            requireView().findViewById<Button>(R.id.optionB)?.isEnabled = false
            requireView().findViewById<Button>(R.id.optionC)?.isEnabled = false
            requireView().findViewById<Button>(R.id.optionD)?.isEnabled = false
        }
    }
}
