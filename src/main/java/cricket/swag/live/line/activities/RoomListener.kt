/*
 * Handles the room-join reply. It parses the reply into activity.roomItem, and on status 1 it
 * marks the room connected, loads the chat history into the list and updates the header and pin
 * bar. Together with ScoreCardListener it forms a two-sided join: whichever of the room and score
 * replies arrives second sets the room name, stores the room id and hides the progress layout.
 */
package cricket.swag.live.line.activities

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import cricket.swag.live.line.R
import cricket.swag.live.line.models.RoomItem
import io.socket.emitter.Emitter
import org.apache.commons.text.StringEscapeUtils

internal class RoomListener(val activity: ChatScreenActivity) : Emitter.Listener {
    override fun call(vararg args: Any) {
        Log.d("roomEmitter", args[0].toString())
        try {

            // Parsing runs on the socket thread, and fields such as roomItem are written there;
            // chatList, which the list shows, is changed only on the UI thread.
            activity.roomItem = Gson().fromJson(args[0].toString(), RoomItem::class.java)
            // A null parse result or any status other than 1 goes to finish(). A thrown parse
            // error is only logged by the catch below, and the screen stays open.
            if (activity.roomItem != null && activity.roomItem!!.status == 1) {
                // The history is copied to a local before the field is cleared, so the UI-thread
                // block below still has it.
                val history = activity.roomItem!!.chatMessage
                activity.isRoomConnected = true
                activity.roomId = activity.roomItem!!.roomId
                // Once handed to chatList, the history is dropped from roomItem so it is not
                // kept twice.
                activity.roomItem!!.chatMessage = null
                activity.runOnUiThread {
                    activity.chatList.clear()
                    if (history != null)
                        activity.chatList.addAll(history)
                    activity.runnable.run()
                }
                // This is posted after the history block, so it runs after that block. It reads
                // roomItem only when it runs, so it sees whatever value the field holds then.
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        activity.setUserCountInHeader(activity.roomItem!!.userCount)
                        activity.pinMsg =
                            StringEscapeUtils.unescapeJava(activity.roomItem!!.pinMsg)
                        // When maximised, the pin is still stored in pinMsg but not shown.
                        if (!activity.isMaximised) {
                            if (!TextUtils.isEmpty(activity.pinMsg)) {
                                activity.findViewById<TextView>(R.id.tvPinnedMsg).text = activity.pinMsg
                                activity.findViewById<RelativeLayout>(R.id.viewPinMsg).visibility = View.VISIBLE
                                activity.findViewById<ImageView>(R.id.ivPin).visibility = View.VISIBLE

                            }
                        }
                        // The setup is finished here only if the score reply came first. Otherwise
                        // ScoreCardListener finishes it after setting isScoreConnected.
                        if (activity.isScoreConnected) {
                            // The activity's roomTitle replaces any title carried in the reply.
                            activity.roomItem!!.roomTitle = activity.roomTitle
                            activity.setRoomName(activity.roomItem!!.roomTitle)
                            activity.storeRoomId(activity.roomItem!!)
                            activity.findViewById<View>(R.id.progressLayout).visibility = View.GONE
                        }
                    }
                })
            } else {
                activity.finish()

            }

        } catch (e: Exception) {
            Log.e(activity.TAG, "Something terrible happended in roomListener " + e)
        }
    }
}
