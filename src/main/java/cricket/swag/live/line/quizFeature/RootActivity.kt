/*
 * Runs a quiz session screen. After a token request succeeds, it builds a fixed sequence of five
 * fragment screens, connects a shared socket and registers handlers for its events. Server events
 * are parsed with Gson and posted as sticky LiveBus events for the fragments to read. An end event
 * or onIterationRecieved advances ascFragIndex and swaps the next fragment into frameQuiz.
 * Reaching the third screen calls beginQuiz, and options the user selects are sent back over the
 * socket.
 */
package cricket.swag.live.line.quizFeature

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.google.gson.Gson
import com.galnelio.can.livebus.core.LiveBus

import cricket.swag.live.line.R
import cricket.swag.live.line.dataProviders.QuizDataProvider
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.AnswerScores
import cricket.swag.live.line.models.GenericResponse
import cricket.swag.live.line.models.QuizAnswerData
import cricket.swag.live.line.models.QuizQuestion
import cricket.swag.live.line.models.QuizSelectedOptionData
import cricket.swag.live.line.models.QuizUserInfo
import cricket.swag.live.line.quizFeature.fConstants.botplayer
import cricket.swag.live.line.quizFeature.fConstants.essentials.Companion.BACK_GROUND_LANG
import cricket.swag.live.line.quizFeature.fConstants.essentials.Companion.CHECK_LOGIN
import cricket.swag.live.line.quizFeature.fConstants.essentials.Companion.JSON_DETAILS
import cricket.swag.live.line.quizFeature.fConstants.essentials.Companion.MAX_QUESTION_TIMEOUT
import cricket.swag.live.line.quizFeature.fConstants.essentials.Companion.QUESTION_REFRESH_RATE
import cricket.swag.live.line.quizFeature.fConstants.essentials.Companion.SOCKET_TESTING
import cricket.swag.live.line.quizFeature.fConstants.essentials.Companion.TOKEN
import cricket.swag.live.line.quizFeature.fConstants.test.Companion.ROOM_ID
import cricket.swag.live.line.quizFeature.fragments.Connect
import cricket.swag.live.line.quizFeature.fragments.Counter
import cricket.swag.live.line.quizFeature.fragments.FinalScore
import cricket.swag.live.line.quizFeature.fragments.Opponent
import cricket.swag.live.line.quizFeature.fragments.Quiz
import cricket.swag.live.line.utility.AppController

import io.socket.client.Socket

import org.json.JSONObject

class RootActivity : AppCompatActivity() {
    /**
     * Counts back presses: the first two only show a toast, and the third leaves the screen.
     */
    var backPressCount = 0
    /**
     * Order matters: positions in this list are the values of ascFragIndex, and position 2
     * (Counter) is where beginQuiz is triggered.
     */
    val ascFrag = ArrayList<Fragment>()
    lateinit var quizSocket: Socket

    /**
     * Called only from the token success callback, so userToken is set before the EVENT_TOKEN
     * handler can read it.
     */
    fun init() {
        ascFrag.add(Connect())
        ascFrag.add(Opponent())
        ascFrag.add(Counter())
        ascFrag.add(Quiz())
        ascFrag.add(FinalScore())
        // The socket comes from the AppController singleton, so disconnect and off() elsewhere act
        // on that shared connection and drop all of its listeners.
        quizSocket = AppController.getInstance().quizSocketConnection
        initSocket()
        pullFragmentToView()
    }

    override fun onBackPressed() {
        if (backPressCount >= 2) {
            super.onBackPressed()
            // The socket stays uninitialized if the token request failed or has not returned yet,
            // and touching it then would throw.
            if (::quizSocket.isInitialized) {
                quizSocket.disconnect()
                quizSocket.off()
            }
        } else {
            backPressCount++
            Toast.makeText(this, "Press again to quit quiz.", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Set by the EVENT_TOKEN handler's false branch or a true EVENT_VALIDITY reply, and read by
     * beginQuiz.
     */
    var quizReady = false
    lateinit var userToken: String
    /**
     * Stays "-1" until an EVENT_END delivers its first argument.
     */
    var roomID = "-1"
    // Resets the back-press counter 4 seconds after the activity is created.
    val backPressReset = Handler().postDelayed(Runnable { backPressCount = 0 }, 4000)

    private fun initSocket() {
        quizSocket.connect()

        quizSocket.on(Socket.EVENT_DISCONNECT) {

        }

        // Each connect, including the one beginQuiz repeats, emits CHECK_LOGIN with the quiz id
        // and language.
        quizSocket.on(Socket.EVENT_CONNECT) {
            val checkData = JSONObject()

            checkData.put("quizID", ROOM_ID)
            checkData.put("lang", BACK_GROUND_LANG)

            quizSocket.emit(CHECK_LOGIN, checkData);

        }

        // A true first argument makes the handler emit the token with quiz id and language. A
        // false one marks the quiz ready without sending the token.
        quizSocket.on(botplayer.EVENT_TOKEN) { args ->
            if (args[0] as Boolean) {
                val tokenData = JSONObject()

                tokenData.put("token", userToken)
                tokenData.put("quizID", ROOM_ID)
                tokenData.put("lang", BACK_GROUND_LANG)

                quizSocket.emit(TOKEN, tokenData)
                // ROOM_ID is a shared companion value, so later CHECK_LOGIN and TOKEN emits send
                // "-1".
                ROOM_ID = "-1"

            } else quizReady = true

        }

        quizSocket.on(botplayer.EVENT_VALIDITY) { args ->
            if (args[0] as Boolean) {
                quizReady = true
            } else {
                // Toast must be shown on the UI thread, while socket handlers run on the socket's
                // thread.
                runOnUiThread { Toast.makeText(this, "Unable to start Quiz", Toast.LENGTH_LONG).show() }
            }
        }

        quizSocket.on(JSON_DETAILS) { args ->
            quizUserInfo = Gson().fromJson(args[0].toString(), QuizUserInfo::class.java)
            // Example: T = 10 gives MAX_QUESTION_TIMEOUT 10000 and QUESTION_REFRESH_RATE (10 * 9)
            // / 5 = 18.
            MAX_QUESTION_TIMEOUT = quizUserInfo.T * 1000
            QUESTION_REFRESH_RATE = (quizUserInfo.T * 9) / 5
        }

        quizSocket.on(botplayer.EVENT_QUESTION) { args ->
            val quizQuestion = Gson().fromJson(args[0].toString(), QuizQuestion::class.java)
            // Posted sticky, so a fragment that subscribes later still gets the latest question.
            LiveBus.getInstance().postStickyLiveEventValue(botplayer.EVENT_QUESTION, quizQuestion)
        }

        quizSocket.on(botplayer.EVENT_ANSWER_SCORE) { args ->
            val answerScore = Gson().fromJson(args[0].toString(), AnswerScores::class.java)
            LiveBus.getInstance().postStickyLiveEventValue(botplayer.EVENT_ANSWER_SCORE, answerScore)
        }

        quizSocket.on(botplayer.EVENT_END) { args ->
            // The handler runs on the socket's thread; the screen change runs on the UI thread.
            runOnUiThread {
                // The increment is made on the UI thread together with the swap, so both change at
                // once.
                ascFragIndex++
                pullFragmentToView()
            }
            Log.e(SOCKET_TESTING, "eventEnd :")
            roomID = args[0].toString()

            Log.e(SOCKET_TESTING, "room : " + args[0].toString())
        }

        quizSocket.on(botplayer.EVENT_CORRECT_ANSWER) { args ->
            val answerData = Gson().fromJson(args[0].toString(), QuizAnswerData::class.java)
            // Sticky like the question and score, and cleared by beginQuiz before a start.
            LiveBus.getInstance().postStickyLiveEventValue(botplayer.EVENT_CORRECT_ANSWER, answerData)
        }
    }

    fun beginQuiz() {
        if (quizReady) {
            // Clears the sticky question, score and answer values so that old ones are not
            // replayed when a new quiz starts.
            LiveBus.getInstance().removeEvent(botplayer.EVENT_QUESTION)
            LiveBus.getInstance().removeEvent(botplayer.EVENT_ANSWER_SCORE)
            LiveBus.getInstance().removeEvent(botplayer.EVENT_CORRECT_ANSWER)
            quizSocket.emit(botplayer.EVENT_START)
        } else {
            // When the server has not yet confirmed readiness, connect() is called again instead
            // of starting; the handlers registered by init() stay as they are.
            quizSocket.connect()
        }
    }

    /**
     * Accessing this before JSON_DETAILS arrives throws.
     */
    lateinit var quizUserInfo: QuizUserInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_root)

        // init runs only after a successful token request. On a non-1 status or an error, only a
        // toast is shown and the socket is never set up.
        QuizDataProvider().getToken(object : ResponseCallback<GenericResponse> {
            override fun onSuccess(result: GenericResponse) {
                if (result.status == 1) {
                    userToken = result.data
                    init()
                } else {
                    Toast.makeText(this@RootActivity, "Unable to start Quiz", Toast.LENGTH_LONG).show()
                }
            }

            override fun onError(throwable: Throwable) {
                Toast.makeText(this@RootActivity, "Unable to start Quiz", Toast.LENGTH_LONG).show()
            }

        })

    }

    /**
     * Position in ascFrag of the screen on show, advanced by EVENT_END and onIterationRecieved.
     */
    var ascFragIndex = 0


    fun pullFragmentToView() {
        // Example: index 2 shows Counter and calls beginQuiz, while index 5 is clamped back to 4.
        if (ascFragIndex < ascFrag.size) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.frameQuiz, ascFrag[ascFragIndex])
                    .commit()
            if (ascFragIndex == 2) beginQuiz()
        } else {
            // Past the last screen (the final score) there is nothing more to show: the index
            // stays on it.
            ascFragIndex = ascFrag.size - 1
        }
    }

    /**
     * The index is incremented on the caller's thread, and only the fragment swap is posted to the
     * UI thread.
     */
    fun onIterationRecieved() {
        ascFragIndex++
        runOnUiThread { pullFragmentToView() }
    }

    // Subscribed once per activity: a subscription on every resume would add an observer each
    // time, and its sticky replay would emit the last selected option again.
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        LiveBus.getInstance().subscribeStickyLiveEvent(botplayer.EVENT_USER_OPTIONS, QuizSelectedOptionData::class.java).observe(this, Observer {
            if (it != null) {
                val selectedOptionData = JSONObject()
                selectedOptionData.put("option", it.option)
                selectedOptionData.put("timestamp", it.timestamp)
                // A selection can arrive before the token callback has created the socket, and it
                // is then dropped.
                if (::quizSocket.isInitialized) {
                    quizSocket.emit(botplayer.EVENT_USER_OPTIONS, selectedOptionData)
                }
            }
        })
    }

    override fun onStop() {
        super.onStop()
        if (::quizSocket.isInitialized) {
            quizSocket.disconnect()
            quizSocket.off()
        }
        // Any stop ends the session: the socket is closed and the activity finishes rather than
        // waiting to resume.
        finish()
    }
}
