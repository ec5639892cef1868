/*
 * Binds a list of chat messages into a RecyclerView and splits the rows into the current user's
 * messages and everyone else's. getItemViewType compares each message's userId with the id held in
 * PreferenceStorage, and onCreateViewHolder picks a layout from that type. onBindViewHolder then
 * fills the matching set of holder views with either unescaped text or a sticker image. The
 * adapter reads chatList directly, so the list handed in is the one it counts and displays.
 */
package cricket.swag.live.line.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cricket.swag.live.line.R
import cricket.swag.live.line.models.ChatMessage
import cricket.swag.live.line.utility.PreferenceStorage
import cricket.swag.live.line.viewHolders.ChatMessageViewHolder

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import org.apache.commons.text.StringEscapeUtils

class ChatAdapter(val context: Context, list: ArrayList<ChatMessage>) :
    RecyclerView.Adapter<ChatMessageViewHolder>() {

    /**
     * These are the view-type codes returned by getItemViewType; onCreateViewHolder tests only for
     * TYPE_MY_MESSAGE, so any other value gets the other-user layout.
     */
    val TYPE_MY_MESSAGE = 1
    val TYPE_OTHER_MESSAGE = 2
    /**
     * This keeps the constructor's list reference itself rather than a copy, so changes the owner
     * makes to that list appear here once the adapter is notified.
     */
    val chatList = list

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatMessageViewHolder {
        val view: View?
        if (viewType == TYPE_MY_MESSAGE){
            view = LayoutInflater.from(context).inflate(R.layout.item_my_msg, parent, false)
        }else {
             view = LayoutInflater.from(context).inflate(R.layout.item_msg, parent, false)
        }
        return ChatMessageViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: ChatMessageViewHolder, position: Int) {
        val item = chatList[position]
        // Sticker messages carry a "sticker##" key and show an image instead of text
        if (item.msg.contains("sticker##")){
            // The row type is computed again here instead of being read from the holder, so
            // PreferenceStorage is read once more for this position.
            if (getItemViewType(position) == TYPE_MY_MESSAGE){
                // Holders are recycled between text and sticker rows, so every bind sets the
                // visibility of both the text view and the sticker view explicitly.
                holder.tvMyMsg.visibility = GONE
                holder.ivMYSticker.visibility = VISIBLE
                holder.tvMyUserName.text = StringEscapeUtils.unescapeJava(item.userName)
                holder.tvMyDate.text = formatDate(item.time)
                // The when matches the whole message string, so only these nine exact keys set a
                // drawable; a message like "sticker##3" passes the contains check above but sets
                // no image.
                when(item.msg){
                    "sticker##0" -> holder.ivMYSticker.setImageDrawable(context.resources.getDrawable(R.drawable.ic_0))
                    "sticker##1" -> holder.ivMYSticker.setImageDrawable(context.resources.getDrawable(R.drawable.ic_1))
                    "sticker##2" -> holder.ivMYSticker.setImageDrawable(context.resources.getDrawable(R.drawable.ic_2))
                    "sticker##4" -> holder.ivMYSticker.setImageDrawable(context.resources.getDrawable(R.drawable.ic_4))
                    "sticker##6" -> holder.ivMYSticker.setImageDrawable(context.resources.getDrawable(R.drawable.ic_6))
                    "sticker##out" -> holder.ivMYSticker.setImageDrawable(context.resources.getDrawable(R.drawable.ic_out_text))
                    "sticker##yo" -> holder.ivMYSticker.setImageDrawable(context.resources.getDrawable(R.drawable.ic_yo))
                    "sticker##gaya" -> holder.ivMYSticker.setImageDrawable(context.resources.getDrawable(R.drawable.ic_gaya))
                    "sticker##clap" -> holder.ivMYSticker.setImageDrawable(context.resources.getDrawable(R.drawable.ic_clap))
                }
            }else{
                holder.tvMsg.visibility = GONE
                holder.ivSticker.visibility = VISIBLE
                holder.tvDate.text = formatDate(item.time)
                holder.tvUserName.text = StringEscapeUtils.unescapeJava(item.userName)
                when(item.msg){
                    "sticker##0" -> holder.ivSticker.setImageDrawable(context.resources.getDrawable(R.drawable.ic_0))
                    "sticker##1" -> holder.ivSticker.setImageDrawable(context.resources.getDrawable(R.drawable.ic_1))
                    "sticker##2" -> holder.ivSticker.setImageDrawable(context.resources.getDrawable(R.drawable.ic_2))
                    "sticker##4" -> holder.ivSticker.setImageDrawable(context.resources.getDrawable(R.drawable.ic_4))
                    "sticker##6" -> holder.ivSticker.setImageDrawable(context.resources.getDrawable(R.drawable.ic_6))
                    "sticker##out" -> holder.ivSticker.setImageDrawable(context.resources.getDrawable(R.drawable.ic_out_text))
                    "sticker##yo" -> holder.ivSticker.setImageDrawable(context.resources.getDrawable(R.drawable.ic_yo))
                    "sticker##gaya" -> holder.ivSticker.setImageDrawable(context.resources.getDrawable(R.drawable.ic_gaya))
                    "sticker##clap" -> holder.ivSticker.setImageDrawable(context.resources.getDrawable(R.drawable.ic_clap))
                }
            }
        }else{
            if (getItemViewType(position) == TYPE_MY_MESSAGE){
                holder.tvMyMsg.visibility = VISIBLE
                holder.ivMYSticker.visibility = GONE
                holder.tvMyUserName.text = StringEscapeUtils.unescapeJava(item.userName)
                holder.tvMyDate.text = formatDate(item.time)
                holder.tvMyMsg.text = StringEscapeUtils.unescapeJava(item.msg)
                // This asks for a new layout pass so the recycled view is measured again for the
                // length of the new text.
                holder.tvMyMsg.requestLayout()
            }else{
                holder.tvMsg.visibility = VISIBLE
                holder.ivSticker.visibility = GONE
                holder.tvMsg.text = StringEscapeUtils.unescapeJava(item.msg)
                holder.tvDate.text = formatDate(item.time)
                holder.tvUserName.text = StringEscapeUtils.unescapeJava(item.userName)
                holder.tvMsg.requestLayout()
            }
        }
    }

    /**
     * Formats epoch milliseconds as a 12-hour clock time in the device's default time zone and
     * locale and drops the date part, e.g. a message sent at 13:05 local time shows as 01:05 PM.
     */
    fun formatDate(timeInMilli: Long): String {
        val date = Date(timeInMilli)
        return SimpleDateFormat("hh:mm a").format(date)
    }

    override fun getItemCount(): Int {
        return chatList.size
    }

    /**
     * Returns TYPE_MY_MESSAGE when the message's userId equals the stored user id (Kotlin ==
     * compares by value) and TYPE_OTHER_MESSAGE otherwise; each call constructs a new
     * PreferenceStorage.
     */
    override fun getItemViewType(position: Int): Int {
        val cd = chatList[position]
        val myId = PreferenceStorage(context).userId
        val msgUid = cd.userId
        return if (msgUid == myId) {
            TYPE_MY_MESSAGE
        } else {
            TYPE_OTHER_MESSAGE
        }
    }
}
