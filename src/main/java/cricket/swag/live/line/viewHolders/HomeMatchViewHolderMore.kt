/*
 * Renders the "more" row of the home match list and forwards taps on it to a
 * RecyclerViewClickListener supplied by the adapter.
 */
package cricket.swag.live.line.viewHolders

import android.content.Context
import android.view.View
import android.widget.TextView
import cricket.swag.live.line.R
import cricket.swag.live.line.listener.RecyclerViewClickListener

class HomeMatchViewHolderMore(itemView: View, val context: Context) : BaseViewHolder(itemView, context) {
    val tvMore = itemView.findViewById<TextView>(R.id.tvMore)

    var clickListener : RecyclerViewClickListener? = null

    override fun itemClickListenerCallBack(clickListener: RecyclerViewClickListener?) {
        super.itemClickListenerCallBack(clickListener)
        // The listener is stored before initView installs the click handler, and the handler reads
        // it later through this field.
        this.clickListener = clickListener
        initView()
    }

    override fun initView() {
        super.initView()
        itemView.setOnClickListener {
            // The callback receives the tvMore view, the current adapter position and null as its
            // third argument.
            clickListener!!.onItemClicked(tvMore, adapterPosition, null)
        }
    }

}
