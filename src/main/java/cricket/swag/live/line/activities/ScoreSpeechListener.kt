/*
 * Speaks the score from a score payload. On the UI thread, the first argument is parsed as a JSON
 * array, and the score string of its first object is passed to speekAloud. It takes non-null
 * arguments but otherwise matches ScoreSpeechJsonListener.
 */
package cricket.swag.live.line.activities

import android.util.Log
import io.socket.emitter.Emitter
import org.json.JSONArray
import org.json.JSONObject

internal class ScoreSpeechListener(val activity: ChatScreenActivity): Emitter.Listener {
    override fun call(vararg args: Any) {
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                Log.d(activity.TAG, args[0].toString())
                try {
                    val scoreCardJsonArray = JSONArray(args[0].toString())
                    val scoreCard: JSONObject = scoreCardJsonArray.getJSONObject(0)
                    // A missing score, an empty array or a payload that is not an array throws
                    // here. Only the exception message is logged, and nothing is spoken.
                    val score: String = scoreCard.getString("score")
                    // "score_str" may be absent; the score is spoken either way.
                    if (scoreCard.optString("score_str") != null) {
                        var score_str: String = scoreCard.optString("score_str")
                    }
                    activity.speekAloud(score)
                } catch (e: Exception) {
                    Log.e(activity.TAG, "" + e.message)
                }
            }
        })
    }
}
