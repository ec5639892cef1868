/*
 * Keeps the views of a community post row: post image, user name, time, two counter views, a name
 * abbreviation, caption and comment count. The lookups run once at construction, the context is
 * kept as a property, and no text is set here.
 */
package cricket.swag.live.line.viewHolders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cricket.swag.live.line.R

class CommunityPostViewHolder(itemView: View, val context: Context) : BaseViewHolder(itemView, context) {
    val ivPost = itemView.findViewById<ImageView>(R.id.ivCommPost)
    val tvUserName = itemView.findViewById<TextView>(R.id.tvCommPostUserName)
    val tvTime = itemView.findViewById<TextView>(R.id.tvCommPostTime)
    val tvHeartCount = itemView.findViewById<TextView>(R.id.tvCommPostWhatsHeartCount)
    val tvWhatsAppCount = itemView.findViewById<TextView>(R.id.tvCommPostWhatsAppCount)
    val tvAbr = itemView.findViewById<TextView>(R.id.tvNameAbr)
    val tvCaption = itemView.findViewById<TextView>(R.id.tvItemCommPostCaption)
    val tvComment = itemView.findViewById<TextView>(R.id.tvCommPostCommentsCount)
}
