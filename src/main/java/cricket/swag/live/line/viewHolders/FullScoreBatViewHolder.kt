/*
 * Fills one batsman row of a full scorecard from a shared list of BatsmanItem. The adapter first
 * hands over the whole list through initDataForRecyclerView, then calls currentItemPosition with a
 * row index that selects the item to show.
 */
package cricket.swag.live.line.viewHolders

import android.content.Context
import android.view.View
import android.widget.TextView
import cricket.swag.live.line.R
import cricket.swag.live.line.models.BatsmanItem

class FullScoreBatViewHolder(itemView: View, context: Context) : BaseViewHolder(itemView, context) {
    val batName = itemView.findViewById<TextView>(R.id.tvItemFullScoreBatName)
    val run = itemView.findViewById<TextView>(R.id.tvItemFullScoreBatRB)
    val fours = itemView.findViewById<TextView>(R.id.tvItemFullScoreBat4)
    val sixes = itemView.findViewById<TextView>(R.id.tvItemFullScoreBat6)
    val strike = itemView.findViewById<TextView>(R.id.tvItemFullScoreBatSR)
    val state = itemView.findViewById<TextView>(R.id.tvItemFullScoreBatOut)

    lateinit var batsmanList: ArrayList<BatsmanItem>

    override fun initDataForRecyclerView(items: List<Any>) {
        super.initDataForRecyclerView(items)
        // The cast assumes the adapter passes an ArrayList of BatsmanItem, and this must run
        // before currentItemPosition reads batsmanList.
        batsmanList = items as ArrayList<BatsmanItem>
    }

    override fun currentItemPosition(position: Int) {
        super.currentItemPosition(position)
        val batsmanData = batsmanList[position]
        batName.text=batsmanData.name
        state.text=batsmanData.state

        // The values are positional: the first two are joined as "a (b)", then come fours, sixes
        // and strike rate. For example, ["45","30","5","1","150.0"] shows "45 (30)", "5", "1" and
        // "150.0". Any view whose index is past the list's end is not written and keeps its
        // current text.
        val inningsData = batsmanData.allValues
        if (inningsData!=null) {
            if (inningsData.size>1)
                run.text=inningsData[0]+" ("+inningsData[1]+")"
            if (inningsData.size>2)
                fours.text=inningsData[2]
            if (inningsData.size>3)
                sixes.text=inningsData[3]
            if (inningsData.size>4)
                strike.text=inningsData[4]
        }
    }
}
