/*
 * Handles the full score payload. On the UI thread it fills the scorecard when a score is present,
 * then marks the score side connected. If the room is already joined, it finishes the same setup
 * that RoomListener otherwise finishes.
 */
package cricket.swag.live.line.activities

import android.util.Log
import android.view.View
import com.google.gson.Gson
import cricket.swag.live.line.R
import cricket.swag.live.line.models.Matches
import io.socket.emitter.Emitter

internal class ScoreCardListener(val activity: ChatScreenActivity) : Emitter.Listener {
    override fun call(vararg args: Any) {
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                try {
                    val matches = Gson().fromJson(args[0].toString(), Matches::class.java)
                    // A payload without a score skips the scorecard but still counts as connected
                    // below.
                    if (matches.score != null) {
                        activity.populateScoreCard(matches)
                    }
                } catch (e: Exception) {
                    Log.e(activity.TAG, "all_data socket err: " + e.message)
                }
                // This is set even when parsing threw, so a bad payload still lets the join setup
                // and the progress layout complete.
                activity.isScoreConnected = true
                if (activity.isRoomConnected) {
                    activity.roomItem!!.roomTitle = activity.roomTitle
                    activity.setRoomName(activity.roomTitle)
                    activity.storeRoomId(activity.roomItem!!)
                    activity.findViewById<View>(R.id.progressLayout).visibility = View.GONE
                }

            }
        })
    }
}
