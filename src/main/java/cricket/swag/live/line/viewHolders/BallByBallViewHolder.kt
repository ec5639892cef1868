/*
 * Shows one string per row in a single text view, trimmed of surrounding whitespace, reading it
 * from the list handed in at bind time.
 */
package cricket.swag.live.line.viewHolders

import android.content.Context
import android.view.View
import android.widget.TextView

import cricket.swag.live.line.R

class BallByBallViewHolder(itemView: View, context: Context) : BaseViewHolder(itemView, context) {

    val tv: TextView
    var scores = ArrayList<String>()

    init {
        tv = itemView.findViewById(R.id.tvItemBB) as TextView
    }


    override fun initDataForRecyclerView(items: List<Any>) {
        super.initDataForRecyclerView(items)
        // The cast requires an ArrayList of strings; any other list type throws a cast exception
        // here.
        scores = items as ArrayList<String>
    }

    override fun currentItemPositionAndData(items: List<Any>, position: Int) {
        super.currentItemPositionAndData(items, position)
        scores = items as ArrayList<String>
        // The position must lie within the list passed in this same call.
        tv.setText(scores.get(position).trim())
    }

}
