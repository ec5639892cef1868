/*
 * Finds and keeps every view of a chat message row: one set for user name, text, time and sticker,
 * and a second set prefixed My that also has a user picture. The lookups run once, when the holder
 * is built, and no content is set here.
 */
package cricket.swag.live.line.viewHolders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cricket.swag.live.line.R

class ChatMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tvUserName = itemView.findViewById<TextView>(R.id.tvMsgUserName)
    val tvMsg = itemView.findViewById<TextView>(R.id.tvMsgText)
    val tvDate = itemView.findViewById<TextView>(R.id.tvMsgTime)
    val tvMyUserName = itemView.findViewById<TextView>(R.id.tvMyMsgUserName)
    val tvMyMsg = itemView.findViewById<TextView>(R.id.tvMyMsgText)
    val tvMyDate = itemView.findViewById<TextView>(R.id.tvMyMsgTime)
    val ivMyUserDp = itemView.findViewById<ImageView>(R.id.ivMyMsgItemUserDp)
    val ivSticker = itemView.findViewById<ImageView>(R.id.ivSticker)

    val ivMYSticker = itemView.findViewById<ImageView>(R.id.ivMYSticker)

}
