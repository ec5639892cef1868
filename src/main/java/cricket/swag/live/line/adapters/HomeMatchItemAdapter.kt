/*
 * Builds the home-screen match list for a RecyclerView from Matches entries and picks one of four
 * card layouts for each entry: ad, "view more", live or standard. getItemViewType picks the type,
 * and onCreateViewHolder inflates the layout and gives every holder except the ad holder the
 * shared matchList and click listener. onBindViewHolder marks each holder non-recyclable before
 * passing it the position and list. refreshAtIndex replaces matchList and rebinds every row.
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
import cricket.swag.live.line.viewHolders.HomeMatchViewHolderMore

class HomeMatchItemAdapter(
    val context: Context,
    list: ArrayList<Matches>,
    listener: RecyclerViewClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Type codes are shared between getItemViewType and onCreateViewHolder. TYPE_VIEWMORE is the
     * only one added here beyond the fixtures adapter's set, and any code not matched gets the
     * standard card.
     */
    val TYPE_LIVE = 1
    val TYPE_OTHER = 2
    val TYPE_VIEWMORE = 3
    val TYPE_AD = 4
    var matchList: ArrayList<Matches>
    var clickListener: RecyclerViewClickListener

    init {
        matchList = list
        clickListener = listener
    }

    /**
     * The index argument is not read; notifyDataSetChanged makes every visible row rebind against
     * the new list.
     */
    fun refreshAtIndex(items: ArrayList<Matches>, index: Int) {
        matchList = items
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_LIVE) {
            val itemView = LayoutInflater.from(context)
                    .inflate(
                            R.layout.item_match_card_live,
                            parent,
                            false
                    )
            val viewHolderLive =
                    HomeMatchViewHolderLive(
                            itemView,
                            context
                    )
            viewHolderLive.initDataForRecyclerView(matchList)
            viewHolderLive.itemClickListenerCallBack(clickListener);
            viewHolderLive

        } else if (viewType == TYPE_VIEWMORE) {
            val itemView =
                    LayoutInflater.from(context)
                            .inflate(
                                    R.layout.item_match_card_view_more,
                                    parent,
                                    false
                            )
            val viewHolderMore =
                    HomeMatchViewHolderMore(
                            itemView,
                            context
                    )

            // The "view more" holder is wired like the live and standard holders, with the list
            // and listener, so it can report clicks.
            viewHolderMore.initDataForRecyclerView(matchList)
            viewHolderMore.itemClickListenerCallBack(clickListener);

            viewHolderMore
        } else if (viewType == TYPE_AD) {
            val itemView = LayoutInflater.from(context)
                    .inflate(
                            R.layout.item_match_card_ad,
                            parent,
                            false
                    )
            val viewHolderAd =
                    HomeMatchViewHolderAd(
                            itemView,
                            context

                    )

            // The ad holder is returned without the list or listener, so it takes no match data at
            // creation.
            viewHolderAd
        } else {
            val itemView = LayoutInflater.from(context)
                    .inflate(
                            R.layout.item_match_card,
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
        // Once bound, a holder marked this way is not put back in the recycled pool for reuse by
        // another position, so views are inflated afresh rather than reused.
        holder.setIsRecyclable(false);
        (holder as BaseViewHolder).currentItemPosition(position)
        holder.currentItemPositionAndData(matchList, position)


    }


    override fun getItemViewType(position: Int): Int {
        // match id 88888 marks an ad slot, 99999 the "view more" entry
        return if (matchList.get(position).matchId == 88888) {
            TYPE_AD
        } else if (matchList.get(position).matchId == 99999) {
            TYPE_VIEWMORE
        } else if (matchList.get(position).allStatic!![0].matchStatus == 1)
            TYPE_LIVE
        else
            TYPE_OTHER
    }
}
