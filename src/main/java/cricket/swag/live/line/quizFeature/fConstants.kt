package cricket.swag.live.line.quizFeature

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Constants of the quiz (socket event names, which double as LiveBus tags, and timings in
 * milliseconds) and a helper that logs a Firebase Analytics event.
 */
class fConstants {

    /**
     * Logs the event with every pair as a string parameter.
     */
    fun sendEvent(name: String, params: ArrayList<pair>, firebaseAnalytics: FirebaseAnalytics) {
        val bundle = Bundle()
        for (param in params) {
            // Every value goes in as a string, and a repeated key keeps the last value.
            bundle.putString(param.key, param.value)
        }
        firebaseAnalytics.logEvent(name, bundle)
    }

    /**
     * Both fields are strings, so numbers must be turned to text before they are added.
     */
    data class pair(val key: String, val value: String)

    class essentials {
        companion object {
            // quiz language sent with check-login and the token, "English" or "Hindi"
            var BACK_GROUND_LANG = "English"

            val CHECK_LOGIN = "check_login"
            val TOKEN = "token"
            val JSON_DETAILS = "quiz_details"

            val SOCKET_TESTING = "socket_testing"
            val TIMER_CHECK_TAG = "timer_check"

            // player search screen: 50 ticks of +2 fill the progress bar (max 100)
            val MAX_PLAYER_SEARCH_TIMEOUT: Long = 5000
            val PROGRESS_BAR_REFRESH_RATE: Long = 100

            // countdown screen before the first question: 3, 2, 1
            val MAX_TIMER_FRAG: Long = 3000
            /**
             * Three ticks of 1000 ms give the 3, 2, 1 of MAX_TIMER_FRAG.
             */
            val MAX_TIMER_FRAG_REFRESH: Long = 1000

            // time for one question; RootActivity sets both from the server's T (seconds), the
            // defaults are those of T = 10
            var MAX_QUESTION_TIMEOUT: Long = 10000
            var QUESTION_REFRESH_RATE: Long = 18
        }
    }

    class botplayer {
        companion object {
            /**
             * These must match the event names the quiz server emits and listens for. A renamed
             * one stops that exchange.
             */
            val EVENT_TOKEN = "token_required"
            val EVENT_VALIDITY = "validity"
            val EVENT_START = "start_quiz"
            val EVENT_QUESTION = "question"
            val EVENT_USER_OPTIONS = "user_option"
            val EVENT_ANSWER_SCORE = "answer_score"
            val EVENT_CORRECT_ANSWER = "correct_answer"
            val EVENT_END = "quiz_end"
        }
    }

    class test {
        companion object {
            // room of a challenge link ("invitedby"), "-1" for a new room
            var ROOM_ID = "-1"
        }
    }
}
