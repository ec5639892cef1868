/*
 * Shows other users' chat events briefly in the typing line. The payload is parsed with Gson on
 * the UI thread. Each message with status 1 from another user replaces the line's text and tag and
 * schedules its own hide.
 */
package cricket.swag.live.line.activities

import android.util.Log
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import cricket.swag.live.line.R
import cricket.swag.live.line.models.ChatMessage
import io.socket.emitter.Emitter
import org.apache.commons.text.StringEscapeUtils

internal class ConnectToRoomChatListener(val activity: ChatScreenActivity) : Emitter.Listener {
    override fun call(vararg args: Any) {
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                Log.d(activity.TAG, args[0].toString())
                val chatMessage = Gson().fromJson(args[0].toString(), ChatMessage::class.java)
                // A status other than 1, or the user's own id from sharedPref, leaves the line
                // untouched.
                if (chatMessage.status == 1 && chatMessage.userId != activity.sharedPref.userId) {
                    activity.findViewById<TextView>(R.id.tvChatScreenTyping).text = StringEscapeUtils.unescapeJava(chatMessage.msg)
                    activity.findViewById<TextView>(R.id.tvChatScreenTyping).visibility= View.VISIBLE
                    // The tag records which message currently owns the line, for the delayed check
                    // below.
                    activity.findViewById<TextView>(R.id.tvChatScreenTyping).tag = chatMessage
                    // Hides the line 1000 ms after it is shown, unless a later message has taken
                    // the line since.
                    activity.findViewById<TextView>(R.id.tvChatScreenTyping).postDelayed(object: Runnable{
                        override fun run() {
                            // Identity, not equality, is compared, because each event is parsed
                            // into a new object. With messages at 0 ms and 600 ms, the first hide
                            // at 1000 ms is skipped, so the line stays until 1600 ms.
                            if (activity.findViewById<TextView>(R.id.tvChatScreenTyping).tag === chatMessage)
                                activity.findViewById<TextView>(R.id.tvChatScreenTyping).visibility= View.GONE
                        }
                    },1000)
                }

            }
        })
    }
}
