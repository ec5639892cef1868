/*
 * Feeds a RecyclerView with community posts, and shows an ad row for any item whose user name is
 * "ad". Callers load data through setList, add, addAll or refreshAtIndex, which replace or extend
 * postList and notify the view. onCreateViewHolder builds a post or ad holder by view type.
 * onBindViewHolder fills post rows and attaches click handlers that log analytics events, pass
 * share and comment taps to the RecyclerViewClickListener, or toggle a like locally before sending
 * it to CommunityDataProviders. If a like request fails, the local count and flag go back and the
 * row is rebound.
 */
package cricket.swag.live.line.adapters

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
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

class CommunityPostAdapter(val context: Context, listener: RecyclerViewClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Ad rows also take a slot in this list, so adapter positions and list indices are the same
     * for every row.
     */
    var postList: MutableList<PostItem> = ArrayList()
    var clickListener: RecyclerViewClickListener = listener

    /**
     * Returned by getItemViewType and checked in onCreateViewHolder and onBindViewHolder to pick
     * the layout and holder class.
     */
    val TYPE_POST = 1
    val TYPE_AD = 2

    /**
     * Copies the given list, so later changes to the caller's list don't show until another call,
     * then redraws every row.
     */
    fun setList(lis: List<PostItem>) {
        postList = lis.toMutableList()
        notifyDataSetChanged()
    }

    fun add(r: PostItem) {
        postList.add(r)
        // The new item is always at the last index, so only that slot is announced as inserted.
        notifyItemInserted(postList.size - 1)
    }

    fun addAll(posts: List<PostItem>) {
        // Each item is inserted and notified one at a time, so three posts give three separate
        // insert notifications.
        for (post in posts) {
            add(post)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == TYPE_AD) {
            val view: View = LayoutInflater.from(context).inflate(R.layout.item_community_post_ad, parent, false)
            viewHolder = CommunityPostViewHolderAd(view, context)
        } else {
            val view: View = LayoutInflater.from(context).inflate(R.layout.item_community_post, parent, false)
            viewHolder = CommunityPostViewHolder(view, context)
            // The holder receives the list object that is current when it is created; setList and
            // refreshAtIndex later swap in a different object, which is not passed to existing
            // holders.
            viewHolder.initDataForRecyclerView(postList)
            viewHolder.itemClickListenerCallBack(clickListener)
        }
        return viewHolder
    }

    /**
     * Adopts the caller's list as-is, without copying, and redraws only the row at index; other
     * rows keep their last bound content until they are rebound.
     */
    fun refreshAtIndex(items: ArrayList<PostItem>,index : Int) {
        this.postList = items
        notifyItemChanged(index)

    }



    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == TYPE_AD) {
            (holder as CommunityPostViewHolderAd).currentItemPosition(position)
        } else {
            val item = postList[position]
            val postHolder = holder as CommunityPostViewHolder

            // Every click handler below captures this bind-time position and uses it to index
            // postList when tapped.
            postHolder.ivPost.setOnClickListener {

                var reqParamslist = ArrayList<fConstants.pair>()
                // Each tap logs an event named for its action, with the current time in
                // milliseconds and the stored user id as parameters.
                reqParamslist.add(fConstants.pair("time_stamp", System.currentTimeMillis().toString()))
                reqParamslist.add(fConstants.pair("user_id", PreferenceStorage(context).userId))
                fConstants().sendEvent("home_post_click", reqParamslist, FirebaseAnalytics.getInstance(context))
                Log.e("testing logs", reqParamslist.toString())
                ActivityLoader.loadCommunityPostFullScreenActivity(context, postList[position])
            }

            postHolder.tvHeartCount.setOnClickListener {

                var reqParamslist = ArrayList<fConstants.pair>()
                reqParamslist.add(fConstants.pair("time_stamp", System.currentTimeMillis().toString()))
                reqParamslist.add(fConstants.pair("user_id", PreferenceStorage(context).userId))
                fConstants().sendEvent("home_post_like", reqParamslist, FirebaseAnalytics.getInstance(context))
                Log.e("testing logs", reqParamslist.toString())

                // Only increments the stored community action count; like and share taps call it,
                // while comment and image taps do not.
                checkNShowFeedBackDialog()

                //-1 => remove action , 1 => add action
                var actionToPerform = -1

                // A like flag of 0 means the user hasn't liked the post, so the tap adds a like;
                // otherwise it removes one.
                if (postList[position].userLiked.like == 0) {
                    actionToPerform = 1
                } else {
                    actionToPerform = -1
                }

                //update ui
                postHolder.tvHeartCount.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(context, R.drawable.ic_like_selected),
                    null,
                    null
                )

                // likes[0] holds the like count and likes[1] the count shown on the WhatsApp
                // button. This pre-tap value is also what onError restores.
                var likeCount = postList[position].likes!![0].toInt()

                // Example of adding: a count of 4 becomes 5, the flag becomes 1 and the heart
                // bounces.
                if (actionToPerform == 1) {
                    postList[position].likes!![0] = likeCount + 1
                    postList[position].userLiked.like = 1
                    postHolder.tvHeartCount.text = postList[position].likes!![0].toString()

                    var myAnim = AnimationUtils.loadAnimation(context, R.anim.bounce)
                    val interpolator = MyBounceInterpolator(0.1, 10.0)
                    myAnim.setInterpolator(interpolator)
                    postHolder.tvHeartCount.startAnimation(myAnim);

                } else {
                    // Removing from a count of 0 leaves the number as it is, so the count never
                    // goes below zero; the flag is cleared in both cases.
                    if (likeCount != 0) {
                        postList[position].likes!![0] = likeCount - 1
                        postHolder.tvHeartCount.text = postList[position].likes!![0].toString()
                    }
                    postList[position].userLiked.like = 0
                    // The selected icon set above is replaced by the grey one on removal.
                    postHolder.tvHeartCount.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        ContextCompat.getDrawable(context, R.drawable.ic_like_grey),
                        null,
                        null
                    )
                }

                //make RPC call
                CommunityDataProviders().performAction(
                    PreferenceStorage(context).userId,
                    postList[position].postId,
                    actionToPerform,
                    1,
                    object : ResponseCallback<GenericResponse> {
                        // A status of 1 leaves the optimistic local change in place; on add, the
                        // selected icon is applied again.
                        override fun onSuccess(result: GenericResponse) {

                            //update values
                            if (result.status == 1) {
                                //update ui
                                val likeCount = postList[position].likes!![0].toInt()

                                // Only while the holder still shows this post, not after recycling.
                                if (actionToPerform == 1 && postHolder.adapterPosition == position) {
                                    postHolder.tvHeartCount.setCompoundDrawablesWithIntrinsicBounds(
                                        null,
                                        ContextCompat.getDrawable(
                                            context,
                                            R.drawable.ic_like_selected
                                        ),
                                        null,
                                        null
                                    )
                                }
                            }
                        }

                        override fun onError(throwable: Throwable) {
                            // The request failed: the local count and flag go back and the row is
                            // redrawn from them.
                            postList[position].likes!![0] = likeCount
                            // The flag is set back to the value it had before the tap, for example
                            // 0 after a failed add.
                            postList[position].userLiked.like = if (actionToPerform == 1) 0 else 1
                            // Redraws the row through onBindViewHolder, so the restored count and
                            // icon come from postList.
                            notifyItemChanged(position)
                        }
                    })
            }

            postHolder.tvWhatsAppCount.setOnClickListener {

                var reqParamslist = ArrayList<fConstants.pair>()
                reqParamslist.add(fConstants.pair("time_stamp", System.currentTimeMillis().toString()))
                reqParamslist.add(fConstants.pair("user_id", PreferenceStorage(context).userId))
                fConstants().sendEvent("home_post_share", reqParamslist, FirebaseAnalytics.getInstance(context))
                Log.e("testing logs", reqParamslist.toString())
                checkNShowFeedBackDialog()

                // Sharing is left to the listener; the adapter passes only the tapped view and the
                // position.
                clickListener.onItemClicked(postHolder.tvWhatsAppCount, position, null)
            }

            postHolder.tvComment.setOnClickListener {

                var reqParamslist = ArrayList<fConstants.pair>()
                reqParamslist.add(fConstants.pair("time_stamp", System.currentTimeMillis().toString()))
                reqParamslist.add(fConstants.pair("user_id", PreferenceStorage(context).userId))
                fConstants().sendEvent("home_post_comment", reqParamslist, FirebaseAnalytics.getInstance(context))
                Log.e("testing logs", reqParamslist.toString())


                // Opening comments is likewise passed to the listener with the tapped view and
                // position.
                clickListener.onItemClicked(postHolder.tvComment, position, null)
            }


            postHolder.tvUserName.setText(item.userName)
            postHolder.tvTime.setText(RequiredFunctions.timeInMilliSecondToString(item.time))
            postHolder.tvHeartCount.setText(item.likes!![0].toString())
            postHolder.tvWhatsAppCount.setText(item.likes!![1].toString())
            postHolder.tvComment.setText(item.commentCount.toString())
            postHolder.tvCaption.setText(item.post)

            putNameAbr(postHolder.tvAbr, item.userName)
            putNameBackground(postHolder.tvAbr, position)



            // TextUtils.isEmpty is true for both null and "", and in either case the placeholder
            // drawable is loaded instead of a URL.
            if (!TextUtils.isEmpty(item.img)) {
                Glide.with(context).load(item.img).placeholder(R.drawable.ic_post_placeholder)
                    .fitCenter()
                    .into(postHolder.ivPost)
            } else {
                Glide.with(context).load(R.drawable.ic_post_placeholder).fitCenter()
                    .into(postHolder.ivPost)
            }

            // Both icons are set on every bind so that a recycled view never keeps the icon state
            // of a post it showed earlier.
            if (item.userLiked.like == 1) {
                postHolder.tvHeartCount.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(context, R.drawable.ic_like_selected),
                    null,
                    null
                )
            } else {
                postHolder.tvHeartCount.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(context, R.drawable.ic_like_grey),
                    null,
                    null
                )
            }

            if (item.userLiked.whatsApp == 1) {
                postHolder.tvWhatsAppCount.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(context, R.drawable.ic_whatsapp_selected),
                    null,
                    null
                )
            } else {
                postHolder.tvWhatsAppCount.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(context, R.drawable.ic_whatsapp_grey),
                    null,
                    null
                )
            }
        }
    }

    internal fun checkNShowFeedBackDialog() {
        PreferenceStorage(context).updateCommunityActionCount()
    }

    override fun getItemCount(): Int {
        return postList.size
    }

    /**
     * Names of one or two characters are shown whole, so "AB" stays "AB", while "Rahul" shows "R".
     * An empty name leaves whatever text the view already had.
     */
    private fun putNameAbr(tvAbr: TextView, userName: String) {
        if (!StringUtils.isEmpty(userName)) {
            if (userName.length <= 2) {
                tvAbr.setText(userName)
            } else {
                var abrr = userName.substring(0, 1)
                tvAbr.setText(abrr)
            }
        }
    }

    private fun putNameBackground(tvAbr: TextView, position: Int) {
        // Colour depends on the row position, not on the user. For example, position 7 gives 7 % 5
        // = 2, which is blue, so one user can show different colours on different rows.
        when (position % 5) {
            0 -> {
                tvAbr.background = context.resources.getDrawable(R.drawable.bg_name_initial_orange)
            }

            1 -> {
                tvAbr.background = context.resources.getDrawable(R.drawable.bg_name_initial_green)
            }

            2 -> {
                tvAbr.background = context.resources.getDrawable(R.drawable.bg_name_initial_blue)
            }

            3 -> {
                tvAbr.background = context.resources.getDrawable(R.drawable.bg_name_initial_purple)
            }

            4 -> {
                tvAbr.background = context.resources.getDrawable(R.drawable.bg_name_initial_pink)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // An item is an ad only if its user name is exactly "ad"; everything else is drawn as a
        // post.
        return if (postList[position].userName.equals("ad")) {
            TYPE_AD
        } else {
            TYPE_POST
        }
    }

}
