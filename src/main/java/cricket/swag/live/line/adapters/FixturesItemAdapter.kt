/*
 * Feeds a RecyclerView of fixtures from a list of Matches and picks one of three card layouts for
 * each entry: ad, live or standard. getItemViewType reads the entry to choose the type, and
 * onCreateViewHolder inflates the matching layout and gives live and standard holders the shared
 * matchList and click listener. onBindViewHolder then passes the position and the list to the
 * holder as a BaseViewHolder. refreshAtIndex replaces matchList as a whole.
 */
package cricket.swag.live.line.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cricket.swag.live.line.R
import cricket.swag.live.line.listener.RecyclerViewClickListener
import cricket.swag.live.line.models.Matches
import cricket.swag.live.line.viewHolders.BaseViewHolder
import cricket.swag.live.line.viewHolders.HomeMatchViewHolder
import cricket.swag.live.line.viewHolders.HomeMatchViewHolderAd
import cricket.swag.live.line.viewHolders.HomeMatchViewHolderLive

class FixturesItemAdapter(
    val context: Context,
    list: ArrayList<Matches>,
    listener: RecyclerViewClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These type codes are returned by getItemViewType and checked in onCreateViewHolder, where
     * any unmatched value falls through to the standard card.
     */
    val TYPE_LIVE = 1
    val TYPE_OTHER = 2
    val TYPE_AD = 4
    var matchList: ArrayList<Matches>
    var clickListener: RecyclerViewClickListener

    init {
        matchList = list
        clickListener = listener
    }

    /**
     * Replaces the whole list but signals a change only at index, so other rows keep their last
     * bound content until they are rebound.
     */
    fun refreshAtIndex(items: ArrayList<Matches>, index: Int) {
        matchList = items
        notifyItemChanged(index)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_LIVE) {
            val itemView = LayoutInflater.from(context)
                    .inflate(
                            R.layout.fixture_item_match_card_live,
                            parent,
                            false
                    )
            val viewHolderLive =
                    HomeMatchViewHolderLive(
                            itemView,
                            context
                    )
            // The live and standard holders get the list and listener at creation, while the ad
            // holder gets neither.
            viewHolderLive.initDataForRecyclerView(matchList)
            viewHolderLive.itemClickListenerCallBack(clickListener);
            viewHolderLive

        } else if (viewType == TYPE_AD) {
            val itemView = LayoutInflater.from(context)
                    .inflate(
                            R.layout.fixture_item_match_card_ad,
                            parent,
                            false
                    )
            val viewHolderAd =
                    HomeMatchViewHolderAd(
                            itemView,
                            context
                    )
            viewHolderAd
        } else {
            val itemView = LayoutInflater.from(context)
                    .inflate(
                            R.layout.fixture_item_match_card,
                            parent,
                            false
                    )
            val viewHolderOther =
                    HomeMatchViewHolder(
                            itemView,
                            context
                    )
            viewHolderOther.initDataForRecyclerView(matchList)
            viewHolderOther.itemClickListenerCallBack(clickListener)
            viewHolderOther

        }


    }

    override fun getItemCount(): Int {
        return matchList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BaseViewHolder).currentItemPosition(position)
        holder.currentItemPositionAndData(matchList, position)

    }

    override fun getItemViewType(position: Int): Int {
        // match id 88888 marks an ad slot in the list
        return if (matchList.get(position).matchId == 88888) {
            TYPE_AD
        } else
            if (matchList.get(position).allStatic!![0].matchStatus == 1)
                TYPE_LIVE
            else
                TYPE_OTHER
    }

}
