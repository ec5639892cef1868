/*
 * Keeps the four views of a comment row (user name, text, time and user picture), looked up once
 * so that later binds can reuse them without searching the layout again.
 */
package cricket.swag.live.line.viewHolders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cricket.swag.live.line.R

class CommentsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tvUserName = itemView.findViewById<TextView>(R.id.tvCommentUserName)
    val tvComment = itemView.findViewById<TextView>(R.id.tvCommentText)
    val tvDate = itemView.findViewById<TextView>(R.id.tvCommentTime)
    val ivUserDp = itemView.findViewById<ImageView>(R.id.ivCommentItemUserDp)
}
