/*
 * Shows one bowler per row: the name, then up to four figures taken in order from allValues into
 * the overs, maidens, runs and wickets views. initDataForRecyclerView stores the whole list, and
 * currentItemPosition indexes into it, so the store must happen before any bind.
 */
package cricket.swag.live.line.viewHolders

import android.content.Context
import android.view.View
import android.widget.TextView

import cricket.swag.live.line.R
import cricket.swag.live.line.models.BowlerItem

class FullScoreBallViewHolder(itemView: View, context: Context) : BaseViewHolder(itemView, context) {

    val ballName: TextView
    val overs: TextView
    val maidens: TextView
    val runs: TextView
    val wicket: TextView
    /**
     * This is lateinit, so a bind before initDataForRecyclerView throws.
     */
    lateinit var bowlerList: ArrayList<BowlerItem>

    init {
        ballName = itemView.findViewById(R.id.tvItemFullScoreBallHeader)
        overs = itemView.findViewById(R.id.tvItemFullScoreBallO)
        maidens = itemView.findViewById(R.id.tvItemFullScoreBallM)
        runs = itemView.findViewById(R.id.tvItemFullScoreBallR)
        wicket = itemView.findViewById(R.id.tvItemFullScoreBallW)
    }


    override fun initDataForRecyclerView(items: List<Any>) {
        super.initDataForRecyclerView(items)
        bowlerList = items as ArrayList<BowlerItem>
    }

    override fun currentItemPosition(position: Int) {
        super.currentItemPosition(position)
        var bowler = bowlerList.get(position)
        ballName.text = bowler.name
        var allValues = bowler.allValues
        if (allValues != null) {
            // Each figure is guarded by size, so two values set overs and maidens and leave runs
            // and wickets with the recycled view's old text.
            if (allValues.size > 0) {
                overs.text = allValues.get(0)
            }
            if (allValues.size > 1) {
                maidens.text = allValues.get(1)
            }
            if (allValues.size > 2) {
                runs.text = allValues.get(2)
            }
            if (allValues.size > 3) {
                wicket.text = allValues.get(3)
            }
        }
    }
}
