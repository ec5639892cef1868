package cricket.swag.live.line.activities

import android.util.Log
import android.widget.TextView
import cricket.swag.live.line.R
import io.socket.emitter.Emitter
import org.apache.commons.text.StringEscapeUtils

/**
 * Stores the pinned message on the activity before posting to the UI thread, so the label reads
 * the value already unescaped.
 */
internal class ConnectToRoomPinListener(val activity: ChatScreenActivity) : Emitter.Listener {
    override fun call(vararg args: Any) {
        if (args[0] != null) {
            Log.d(activity.TAG, args[0].toString())
            // Java escape sequences in the payload are decoded before display.
            activity.pinMsg = StringEscapeUtils.unescapeJava(args[0].toString())
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    activity.findViewById<TextView>(R.id.tvPinnedMsg).text = activity.pinMsg
                }
            })
        }
    }
}
