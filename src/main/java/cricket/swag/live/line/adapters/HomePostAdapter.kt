/*
 * Feeds a RecyclerView with community posts. Entries whose userName equals "ad" get an ad layout
 * and holder, and every other entry gets the post layout. setList and refreshAtIndex replace
 * postList, and getItemViewType, onCreateViewHolder and onBindViewHolder all read that same list.
 * Binding fills text, initials, image and icon state from the PostItem at each position, and wires
 * clicks on the image, heart, share and comment views. Each click logs an analytics event. The
 * heart click also changes the like count locally, sends the action through
 * CommunityDataProviders, and reverts it in onError.
 */
package cricket.swag.live.line.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import cricket.swag.live.line.R
import cricket.swag.live.line.dataProviders.CommunityDataProviders
import cricket.swag.live.line.listener.RecyclerViewClickListener
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.GenericResponse
import cricket.swag.live.line.models.PostItem
import cricket.swag.live.line.quizFeature.fConstants
import cricket.swag.live.line.utility.ActivityLoader
import cricket.swag.live.line.utility.MyBounceInterpolator
import cricket.swag.live.line.utility.PreferenceStorage
import cricket.swag.live.line.utility.RequiredFunctions
import cricket.swag.live.line.viewHolders.CommunityPostViewHolder
import cricket.swag.live.line.viewHolders.CommunityPostViewHolderAd
import org.apache.commons.lang3.StringUtils

class HomePostAdapter(val context: Context, listener: RecyclerViewClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type codes returned by getItemViewType and checked again in onCreateViewHolder and
     * onBindViewHolder.
     */
    val TYPE_POST=1
    val TYPE_FB_AD=3
    /**
     * Backing data for every position. setList and refreshAtIndex replace it as a whole, while the
     * heart click edits the like fields of its items in place.
     */
    var postList: MutableList<PostItem> = ArrayList()
    var clickListener: RecyclerViewClickListener

    init {
        this.clickListener = listener
    }
    /**
     * Chooses the layout from viewType alone: TYPE_FB_AD gets the ad layout, and any other value
     * falls through to the post layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        var viewHolder:RecyclerView.ViewHolder

        if(viewType==TYPE_FB_AD){
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_community_post_ad, parent, false)
            viewHolder = CommunityPostViewHolderAd(view,context)

        }else{
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_community_post, parent, false)
            viewHolder = CommunityPostViewHolder(view, context)
            // Only post holders get the list and the click listener; the ad holder is built with
            // just the view and context.
            viewHolder.initDataForRecyclerView(postList)
            viewHolder.itemClickListenerCallBack(clickListener)
        }

        return viewHolder
    }

    override fun getItemCount(): Int {
        return postList.size
    }

    /**
     * Copies into a new mutable list so the heart click can edit entries, then rebinds every row,
     * since no diffing is done.
     */
    fun setList(lis: List<PostItem>) {
        this.postList = lis.toMutableList()
        notifyDataSetChanged()
    }

    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // With the holder marked not recyclable, RecyclerView creates fresh holders rather than
        // reusing this one after it scrolls away.
        holder.setIsRecyclable(false)
        // Branches on the same view type getItemViewType produced, so each cast matches the holder
        // built in onCreateViewHolder.
        if(holder.itemViewType==TYPE_FB_AD){

            (holder as CommunityPostViewHolderAd).currentItemPosition(position)

        }else{
            // item feeds the bindings below, while the click lambdas read postList[position]
            // again, so they see the list as it is when clicked.
            val item = postList[position]
            (holder as CommunityPostViewHolder).ivPost.setOnClickListener {
                // Event parameters are the current time in milliseconds as text and the stored
                // user id; every click handler builds the same pair list.
                val list: ArrayList<fConstants.pair> = ArrayList()
                list.add(fConstants.pair("time_stamp", System.currentTimeMillis().toString()))
                list.add(fConstants.pair("user_id", PreferenceStorage(context).userId))
                fConstants().sendEvent("home_post_click",list,FirebaseAnalytics.getInstance(context))
                Log.e("testing logs",list.toString())
                // Opens the full-screen view for the entry at the position captured when this row
                // was bound.
                ActivityLoader.loadCommunityPostFullScreenActivity(context,postList[position])
            }

            holder.tvHeartCount.setOnClickListener {

                val list: ArrayList<fConstants.pair> = ArrayList()
                list.add(fConstants.pair("time_stamp", System.currentTimeMillis().toString()))
                list.add(fConstants.pair("user_id", PreferenceStorage(context).userId))
                fConstants().sendEvent("home_post_like",list,FirebaseAnalytics.getInstance(context))
                Log.e("testing logs",list.toString())
                // Records a community action before the like is handled; the share click does the
                // same, but the comment and image clicks do not.
                checkNShowFeedBackDialog()

                var actionToPerform: Int = -1

                // A post with like == 0 gets action 1 (like), and any other like value gets -1
                // (unlike).
                if (postList[position].userLiked.like == 0) {
                    actionToPerform = 1
                } else {
                    actionToPerform = -1
                }

                // The selected heart is set for both directions; the unlike branch below swaps in
                // the grey one.
                holder.tvHeartCount.setCompoundDrawablesWithIntrinsicBounds(
                    null, ContextCompat.getDrawable(context, R.drawable.ic_like_selected),
                    null,
                    null
                )

                // Index 0 of likes is the heart count and index 1 the share count, as the bindings
                // below show. countBefore keeps the value onError restores.
                var count = postList.get(position).likes!!.get(0).toInt()
                val countBefore = count

                if (actionToPerform == 1) {
                    // Example: a count of 7 becomes 8, is written back to the list and is shown
                    // before the server answers.
                    count += 1
                    postList.get(position).likes!!.set(0, count)
                    postList.get(position).userLiked.like = 1
                    holder.tvHeartCount.text = postList.get(position).likes!!.get(0).toString()


                    // Only a like plays the bounce animation; an unlike changes the count and icon
                    // without it.
                    val myAnim = AnimationUtils.loadAnimation(
                        context,
                        R.anim.bounce
                    )

                    // Use custom animation interpolator to achieve the bounce effect
                    val interpolator =
                        MyBounceInterpolator(.1, 10.0)
                    myAnim.interpolator = interpolator

                    // Animate the button
                    holder.tvHeartCount.startAnimation(myAnim)


                } else {

                    // At zero the decrement is skipped so the shown count never goes below 0, but
                    // the like flag is still reset to 0.
                    if (count != 0) {
                        count -= 1
                        postList.get(position).likes!!.set(0, count)
                        holder.tvHeartCount.text = postList.get(position).likes!!.get(0).toString()
                    }

                    postList.get(position).userLiked.like = 0

                    holder.tvHeartCount.setCompoundDrawablesWithIntrinsicBounds(
                        null, ContextCompat.getDrawable(context, R.drawable.ic_like_grey),
                        null,
                        null
                    )

                }

                // The count and icon are updated before the request is sent; onError puts them
                // back when the request fails.
                CommunityDataProviders().performAction(
                    PreferenceStorage(context).userId,
                    postList[position].postId,
                    actionToPerform,
                    1,
                    object : ResponseCallback<GenericResponse> {
                        override fun onSuccess(result: GenericResponse) {
                            // Only a status of 1 triggers this, and it only re-applies the
                            // selected icon after a like, while the holder still shows this post.
                            // An unlike changes nothing here.
                            if (result.status == 1) {
                                var count = postList.get(position).likes!!.get(0).toInt()
                                if (actionToPerform == 1 && holder.adapterPosition == position) {
                                    holder.tvHeartCount.setCompoundDrawablesWithIntrinsicBounds(
                                        null, ContextCompat.getDrawable(
                                            context, R.drawable.ic_like_selected
                                        ), null, null
                                    )
                                }
                            }

                        }

                        // Restores the count from before the click and the opposite like flag. For
                        // example, a failed like of 7 to 8 goes back to 7 with like 0, and
                        // notifyItemChanged rebinds the row so text and icon follow.
                        override fun onError(throwable: Throwable) {
                            postList.get(position).likes!!.set(0, countBefore)
                            postList.get(position).userLiked.like = if (actionToPerform == 1) 0 else 1
                            notifyItemChanged(position)
                        }

                    })
            }


            holder.tvWhatsAppCount.setOnClickListener {

                val list: ArrayList<fConstants.pair> = ArrayList()
                list.add(fConstants.pair("time_stamp", System.currentTimeMillis().toString()))
                list.add(fConstants.pair("user_id", PreferenceStorage(context).userId))
                fConstants().sendEvent("home_post_share",list,FirebaseAnalytics.getInstance(context))
                Log.e("testing logs",list.toString())
                checkNShowFeedBackDialog()
                // The share itself is left to the listener, which receives the clicked view and
                // the position.
                clickListener.onItemClicked(holder.tvWhatsAppCount, position, null)
            }


            holder.tvComment.setOnClickListener {

                val list: ArrayList<fConstants.pair> = ArrayList()
                list.add(fConstants.pair("time_stamp", System.currentTimeMillis().toString()))
                list.add(fConstants.pair("user_id", PreferenceStorage(context).userId))
                fConstants().sendEvent("home_post_comment",list,FirebaseAnalytics.getInstance(context))
                Log.e("testing logs",list.toString())
                clickListener.onItemClicked(holder.tvComment, position, null)
            }

            // Plain field binding. The share count reads likes[1], so likes must hold at least two
            // entries, and a null likes throws here.
            holder.tvUserName.text = item.userName
            holder.tvTime.text = RequiredFunctions.timeInMilliSecondToString(item.time)
            holder.tvHeartCount.text = item.likes!!.get(0).toString()
            holder.tvWhatsAppCount.text = item.likes!!.get(1).toString()
            holder.tvComment.text = item.commentCount.toString()
            holder.tvCaption.text = item.post


            // The initial comes from the name, and the background colour depends only on the
            // position.
            putNameAbr(holder.tvAbr, item.userName)
            putNameBackground(holder.tvAbr, position)

            // A null or empty img shows the placeholder as the final image; otherwise Glide shows
            // it only while loading.
            if (!TextUtils.isEmpty(item.img)) {
                Glide.with(context)
                    .load(item.img)
                    .placeholder(R.drawable.ic_post_placeholder)
                    .fitCenter()
                    .into(holder.ivPost)
            } else {
                Glide.with(context)
                    .load(R.drawable.ic_post_placeholder)
                    .fitCenter()
                    .into(holder.ivPost)
            }

            // Both branches set an icon, so a newly bound row always matches the item's stored
            // like flag.
            if (item.userLiked.like == 1) {
                holder.tvHeartCount.setCompoundDrawablesWithIntrinsicBounds(
                    null, ContextCompat.getDrawable(
                        context, R.drawable.ic_like_selected
                    ), null, null
                )
            } else {
                holder.tvHeartCount.setCompoundDrawablesWithIntrinsicBounds(
                    null, ContextCompat.getDrawable(
                        context, R.drawable.ic_like_grey
                    ), null, null
                )
            }

            // The share icon follows the whatsApp flag in the same way: 1 is selected and any
            // other value is grey.
            if (item.userLiked.whatsApp == 1) {

                holder.tvWhatsAppCount.setCompoundDrawablesWithIntrinsicBounds(
                    null, ContextCompat.getDrawable(
                        context, R.drawable.ic_whatsapp_selected
                    ), null, null
                )

            } else {
                holder.tvWhatsAppCount.setCompoundDrawablesWithIntrinsicBounds(
                    null, ContextCompat.getDrawable(
                        context, R.drawable.ic_whatsapp_grey
                    ), null, null
                )

            }


        }







    }

    /**
     * Records one community action through PreferenceStorage; this method itself shows nothing.
     */
    fun checkNShowFeedBackDialog() {
        val pref = PreferenceStorage(context)
        pref.updateCommunityActionCount()
    }

    /**
     * A null or empty name returns early and leaves the text already in the view; otherwise the
     * first character is shown.
     */
    private fun putNameAbr(tvAbr: TextView, userName: String?) {
        if (StringUtils.isEmpty(userName)) return

        val abr = userName!!.substring(0, 1)
        tvAbr.text = abr
    }

    private fun putNameBackground(tvAbr: TextView, position: Int) {
        // The colour cycles every five positions; for example, position 7 gives 7 % 5 = 2, which
        // is blue. The five cases cover every non-negative position.
        when (position % 5) {
            0 -> tvAbr.background = context.resources.getDrawable(R.drawable.bg_name_initial_orange)
            1 -> tvAbr.background = context.resources.getDrawable(R.drawable.bg_name_initial_green)
            2 -> tvAbr.background = context.resources.getDrawable(R.drawable.bg_name_initial_blue)
            3 -> tvAbr.background = context.resources.getDrawable(R.drawable.bg_name_initial_purple)
            4 -> tvAbr.background = context.resources.getDrawable(R.drawable.bg_name_initial_pink)
        }

    }

    override fun getItemViewType(position: Int): Int {
       // Ad slots are marked by the literal userName "ad"; a null userName compares unequal and is
       // treated as a post.
       return if (postList.get(position).userName.equals("ad")) TYPE_FB_AD else TYPE_POST
    }

    /**
     * Keeps the caller's list itself rather than a copy, and notifies only index, so other
     * positions are not rebound here.
     */
    fun refreshAtIndex(items: ArrayList<PostItem>, index: Int) {
        this.postList=items
        notifyItemChanged(index)
    }
}
