/*
 * Shows one team name as a tappable chip in a RecyclerView row and keeps its look in step with the
 * isChecked flag of the matching TeamItem. The cast in binding keeps the caller's own list object,
 * so a flag flipped here is seen by whoever holds that list. Binding reads the flag and paints the
 * chip; a tap flips the flag, repaints it and reports the position to the listener.
 * itemClickListenerCallBack must be called before any tap.
 */
package cricket.swag.live.line.viewHolders

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import cricket.swag.live.line.R
import cricket.swag.live.line.listener.RecyclerViewClickListener
import cricket.swag.live.line.models.TeamItem

class TeamItemViewHolder(view: View, val context: Context) : BaseViewHolder(view, context),
    View.OnClickListener{
    val tv  = view.findViewById(R.id.tvItemNotificationTeam) as TextView
    var teamList: ArrayList<TeamItem> = arrayListOf()
    var clickListener : RecyclerViewClickListener? = null

    override fun initDataForRecyclerView(items: List<Any>) {
        super.initDataForRecyclerView(items)
        // The items must be an ArrayList whose elements are TeamItem, or indexing them later
        // fails.
        teamList = items as ArrayList<TeamItem>
    }

    override fun initView() {
        tv.setOnClickListener(this)
    }

    override fun itemClickListenerCallBack(itemClickListener: RecyclerViewClickListener?) {
        super.itemClickListenerCallBack(itemClickListener)
        clickListener = itemClickListener
    }

    /**
     * Inverts isChecked at the given position and applies the opposite style: a checked item gets
     * white text on the filled blue background, an unchecked one blue text on the white bordered
     * background.
     */
    private fun toggleView(tv:TextView, position: Int){
        if (teamList[position].isChecked){
            teamList[position].isChecked = false
            tv.setTextColor(context.resources.getColor(R.color.colorPrimary))
            tv.background = context.resources.getDrawable(R.drawable.bg_white_border_blue)
        }else{
            teamList[position].isChecked = true
            tv.setTextColor(context.resources.getColor(R.color.white))
            tv.background = context.resources.getDrawable(R.drawable.bg_blue_rounded_big)
        }
    }

    override fun currentItemPositionAndData(items: List<Any>, position: Int) {
        super.currentItemPositionAndData(items, position)
        teamList = items as ArrayList<TeamItem>
        // Both branches set colour and background because a recycled holder still shows the style
        // of the row it last displayed.
        if (teamList[position].isChecked){
            tv.setTextColor(context.resources.getColor(R.color.white))
            tv.background = context.resources.getDrawable(R.drawable.bg_blue_rounded_big)
        }else{
            tv.setTextColor(context.resources.getColor(R.color.colorPrimary))
            tv.background = context.resources.getDrawable(R.drawable.bg_white_border_blue)
        }
        tv.text = teamList[position].teamName
    }

    override fun onClick(v: View?) {

        when(v){

            tv -> {
                // Flips the stored isChecked flag first, then the colours, so the listener sees
                // the new state. adapterPosition is NO_POSITION (-1) during layout changes, when
                // the tap is ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) return
                toggleView(tv, adapterPosition)
                clickListener?.onItemClicked(tv, adapterPosition, null) ?: throw  NullPointerException()
            }

        }

    }

}
