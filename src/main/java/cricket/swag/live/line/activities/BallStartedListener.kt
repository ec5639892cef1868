/*
 * Socket listener that, on any event, switches to the UI thread and has the chat screen speak the
 * ball-started string aloud.
 */
package cricket.swag.live.line.activities

import cricket.swag.live.line.R
import io.socket.emitter.Emitter

internal class BallStartedListener(val activity: ChatScreenActivity) : Emitter.Listener {
    override fun call(vararg args: Any) {
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                activity.speekAloud(activity.getString(R.string.ball_started))
            }
        })
    }
}
