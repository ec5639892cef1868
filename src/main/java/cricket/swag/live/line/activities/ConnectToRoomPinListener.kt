/*
 * Updates the pinned message when the room sends one. The text is unescaped and stored in
 * activity.pinMsg on the socket thread, then written to the pin text view on the UI thread, where
 * the bar and pin icon may be shown.
 */
package cricket.swag.live.line.activities

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import cricket.swag.live.line.R
import io.socket.emitter.Emitter
import org.apache.commons.text.StringEscapeUtils

internal class ConnectToRoomPinListener(val activity: ChatScreenActivity) : Emitter.Listener {
    override fun call(vararg args: Any) {
        // A null first argument is ignored, and the earlier pin stays in place.
        if (args[0] != null) {
            Log.d(activity.TAG, args[0].toString())
            activity.pinMsg = StringEscapeUtils.unescapeJava(args[0].toString())
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    // This listener only ever shows the bar. An empty pin clears the text but
                    // leaves an already visible bar as it was.
                    activity.findViewById<TextView>(R.id.tvPinnedMsg).text = activity.pinMsg
                    // As on joining: the pin bar shows unless the screen is maximised or the pin is empty.
                    if (!activity.isMaximised && !TextUtils.isEmpty(activity.pinMsg)) {
                        activity.findViewById<RelativeLayout>(R.id.viewPinMsg).visibility = View.VISIBLE
                        activity.findViewById<ImageView>(R.id.ivPin).visibility = View.VISIBLE
                    }
                }
            })
        }
    }
}
