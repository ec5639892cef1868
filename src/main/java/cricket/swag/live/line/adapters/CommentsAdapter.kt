/*
 * Shows a list of comments, each with its unescaped author name, its unescaped text and a 12-hour
 * time. It displays the list reference passed in as commentList and uses the single row layout
 * item_comment for every entry.
 */
package cricket.swag.live.line.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cricket.swag.live.line.R
import cricket.swag.live.line.models.Comments
import cricket.swag.live.line.viewHolders.CommentsViewHolder

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import org.apache.commons.lang3.StringEscapeUtils

class CommentsAdapter(val context: Context, list: ArrayList<Comments>) :
    RecyclerView.Adapter<CommentsViewHolder>() {
    val commentList = list

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentsViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false)
        return CommentsViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: CommentsViewHolder, position: Int) {
        val item = commentList[position]
        // This uses the commons-lang3 StringEscapeUtils rather than ChatAdapter's commons-text
        // one; both unescapeJava calls turn stored sequences such as \n into real characters.
        holder.tvComment.text = StringEscapeUtils.unescapeJava(item.msg)
        holder.tvDate.text = formatDate(item.time)
        holder.tvUserName.text = StringEscapeUtils.unescapeJava(item.userName)
        holder.tvComment.requestLayout()
    }

    /**
     * Uses the same hh:mm a pattern as ChatAdapter in the default time zone, e.g. 21:40 local time
     * becomes 09:40 PM.
     */
    fun formatDate(timeInMilli: Long): String {
        val date = Date(timeInMilli)
        return SimpleDateFormat("hh:mm a").format(date)
    }

    override fun getItemCount(): Int {
        return commentList.size
    }
}
