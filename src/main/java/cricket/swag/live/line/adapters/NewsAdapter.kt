/*
 * Shows a list of news items in which some entries are ad slots: an item whose title equals "AD"
 * gets the ad view type, its own layout and a CommunityPostViewHolderAd, while all others become
 * NewsListViewHolder rows. The list starts empty and is filled through setList, which replaces it
 * and redraws everything, or through add and addAll, which append and notify single insertions.
 * Binding a news row fills its text and image and sends taps on the WhatsApp count view to the
 * click listener together with the item.
 */
package cricket.swag.live.line.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import cricket.swag.live.line.R
import cricket.swag.live.line.listener.RecyclerViewClickListener
import cricket.swag.live.line.models.NewsItem
import cricket.swag.live.line.viewHolders.CommunityPostViewHolderAd

class NewsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    val context: Context
    private var newsList: MutableList<NewsItem>
    private var mClickListener: RecyclerViewClickListener
    /**
     * View type values returned by getItemViewType; onCreateViewHolder tests only for TYPE_AD.
     */
    val TYPE_AD = 1
    val TYPE_NEWS = 2
    val TYPE_FB_AD = 3

    constructor(
        context: Context,
        clickListener: RecyclerViewClickListener
    ) {
        this.context = context
        this.mClickListener = clickListener
        // Starts empty, so getItemCount is 0 until setList, add or addAll supplies items.
        this.newsList = ArrayList()
    }


    /**
     * Only TYPE_AD gets the ad layout; every other type is inflated as a news row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val viewHolder: RecyclerView.ViewHolder
        if (viewType == TYPE_AD) {

            viewHolder =
                CommunityPostViewHolderAd(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_news_ad, parent, false), context
                )

        } else {

            viewHolder =
                NewsListViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_news, parent, false)
                )
        }

        return viewHolder
    }

    override fun getItemCount(): Int {
        return newsList.size
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        if (viewHolder.itemViewType == TYPE_AD) {

            val holder: CommunityPostViewHolderAd = viewHolder as CommunityPostViewHolderAd
            // An ad row receives only its position; no NewsItem data is passed to the ad holder.
            holder.currentItemPosition(position)

        } else {


            val newsHolder: NewsListViewHolder = viewHolder as NewsListViewHolder
            // Only non-ad types reach this branch, and onCreateViewHolder built a
            // NewsListViewHolder for each of them, so the cast holds.
            newsHolder.bindView(newsList[position])


            // The item handed to the listener is looked up in newsList when the tap happens.
            viewHolder.itemView.findViewById<TextView>(R.id.tvNewsItemWhatsAppCount)
                .setOnClickListener {

                    mClickListener.onItemClicked(
                        viewHolder.itemView.findViewById(R.id.tvNewsItemWhatsAppCount),
                        position,
                        newsList[position]
                    )
                }
        }

    }


    class NewsListViewHolder : RecyclerView.ViewHolder {
        constructor(itemView: View) : super(itemView)

        /**
         * title and body must be non-null, as the !! operators throw NullPointerException
         * otherwise; both are trimmed before display.
         */
        fun bindView(newsItem: NewsItem) {

            itemView.findViewById<TextView>(R.id.tvNewsItemTitle).text =
                newsItem.title!!.trim()
            itemView.findViewById<TextView>(R.id.tvNewsItemBody).text =
                newsItem.body!!.trim()

            // ScrollingMovementMethod lets long body text scroll inside its TextView.
            itemView.findViewById<TextView>(R.id.tvNewsItemBody).movementMethod =
                ScrollingMovementMethod()

            val screenWidth: Int = itemView.context.resources.displayMetrics.widthPixels
            val screenHeight: Int = itemView.context.resources.displayMetrics.heightPixels


            // With no image URL nothing is loaded, and a recycled row's earlier image (or its
            // pending load) is cleared.
            if (!TextUtils.isEmpty(newsItem.img)) {


                // The image is requested at full screen width and 30% of screen height, so a
                // 1080×2400 screen gives 1080×720, and is fitted inside those bounds by
                // centerInside; the placeholder shows until it loads.
                Glide.with(itemView.context)
                    .load(newsItem.img)
                    .placeholder(R.drawable.ic_post_placeholder)
                    .override(screenWidth, screenHeight * 30 / 100)
                    .centerInside()
                    .into(itemView.findViewById<ImageView>(R.id.ivNewsItem))
            } else {
                Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id.ivNewsItem))
            }

        }
    }

    fun setList(lis: List<NewsItem>) {
        // The given list is copied, so later changes to the caller's list do not reach the
        // adapter.
        newsList = lis.toMutableList()
        notifyDataSetChanged()
    }


    fun add(r: NewsItem) {
        newsList.add(r)
        // The new item is last, so after the add its index is size - 1.
        notifyItemInserted(newsList.size - 1)
    }

    fun addAll(newsItems: List<NewsItem>) {
        // Each item is notified as its own single insertion rather than as one range.
        for (newsItem in newsItems) {
            add(newsItem)
        }
    }

    override fun getItemViewType(position: Int): Int {

        // The ad marker is the exact title string "AD"; a null title does not equal it and yields
        // TYPE_NEWS.
        if (newsList[position].title == "AD") {
            return TYPE_AD
        }

        return TYPE_NEWS

    }

}
