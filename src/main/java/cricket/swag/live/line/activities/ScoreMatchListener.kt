/*
 * Handles score updates that carry a list of matches. The list is parsed on the socket thread
 * using a TypeToken for List<Matches>. Only the first entry is used, and only when its matchId
 * equals MATCH_ID.
 */
package cricket.swag.live.line.activities

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import cricket.swag.live.line.models.Matches
import io.socket.emitter.Emitter

internal class ScoreMatchListener(val activity: ChatScreenActivity) : Emitter.Listener {
    override fun call(vararg args: Any) {
        val listType = object : TypeToken<List<Matches>>() {}.type
        val matches: List<Matches> = Gson().fromJson(args[0].toString(), listType)
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                // An empty list throws at matches[0], and this catch ignores it without logging.
                try {
                    if (matches[0].matchId == activity.MATCH_ID) {
                        activity.populateScoreCard(matches[0])
                    }

                } catch (e: Exception) {

                }
            }
        })
    }
}
