/*
 * Shows a paged community feed in a RecyclerView and acts as the ResponseCallback that receives
 * each page fetched from CommunityDataProviders with the stored user id. onViewCreated sets up the
 * adapter, an endless-scroll listener that requests later pages, and a pull-to-refresh that resets
 * to page 0, then starts the first fetch. onSuccess splices ad placeholders into each page and
 * either replaces or appends, keeping postList in step with the adapter so row positions from
 * clicks index both. A tap on a row's WhatsApp count loads the post image with Glide, writes it to
 * a PNG file and shares it, then marks the post shared and reports the action; a tap on the
 * comment count opens a comments sheet, first asking for a user name when none is stored.
 */
package cricket.swag.live.line.fragments

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import cricket.swag.live.line.R
import cricket.swag.live.line.activities.HomeActivity
import cricket.swag.live.line.adapters.CommunityPostAdapter
import cricket.swag.live.line.dataProviders.CommunityDataProviders
import cricket.swag.live.line.dialogs.CommentsBottomSheet
import cricket.swag.live.line.dialogs.FeedbackDialog
import cricket.swag.live.line.listener.DialogCallback
import cricket.swag.live.line.listener.RecyclerScrollListener
import cricket.swag.live.line.listener.RecyclerViewClickListener
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.GenericResponse
import cricket.swag.live.line.models.PostData
import cricket.swag.live.line.models.PostItem
import cricket.swag.live.line.models.UserLiked
import cricket.swag.live.line.utility.AppController
import cricket.swag.live.line.utility.DialogUtils
import cricket.swag.live.line.utility.HatkeAnalyticsConstants
import cricket.swag.live.line.utility.PreferenceStorage
import cricket.swag.live.line.utility.RequiredFunctions

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class CommunityPostFragment : Fragment(), ResponseCallback<PostData>, RecyclerViewClickListener {

    val TAG = "CommunityPostFragment"

    companion object {
        /**
         * Builds a new fragment with no arguments, so no state is carried in through a Bundle.
         */
        fun getInstance(): CommunityPostFragment {
            return CommunityPostFragment()
        }
    }

    /**
     * Created in onViewCreated; onSuccess and whatsAppShareDone dereference it with !!, so they
     * rely on the view having been set up first.
     */
    var postAdapter: CommunityPostAdapter? = null
    lateinit var sharedPref: PreferenceStorage
    lateinit var appController: AppController
    /**
     * The page most recently requested; onSuccess reads it to choose between replacing the list
     * (0) and appending (any other value).
     */
    var pageNum = 0
    var sharedPos = 0
    /**
     * Holds the same rows as the adapter, ad placeholders included, so an adapter position can be
     * used directly as an index here.
     */
    var postList = ArrayList<PostItem>()

    override fun onResume() {
        super.onResume()
        // The title is only updated when the host is HomeActivity; other hosts leave their title
        // unchanged.
        if (context is HomeActivity) {
            (context as HomeActivity).updateTitle("Community")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        appController = AppController.getInstance()
        // sharedPref supplies userId for every fetch and action and userName for the comments
        // check, so it must exist before onViewCreated runs.
        sharedPref = PreferenceStorage(context!!)
        return inflater.inflate(R.layout.fragment_community_post, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        postAdapter = CommunityPostAdapter(context!!, this)
        if (view.findViewById<RecyclerView>(R.id.rvCommPost) != null) {
            val rvPost = view.findViewById<RecyclerView>(R.id.rvCommPost)
            rvPost.adapter = postAdapter
            rvPost.setHasFixedSize(true)
            rvPost.layoutManager = LinearLayoutManager(rvPost.context)

        }
        val listener: RecyclerScrollListener = object :
            RecyclerScrollListener(view.findViewById<RecyclerView>(R.id.rvCommPost)!!.layoutManager as LinearLayoutManager) {
            override fun onLoadMore(current_page: Int) {
                Log.d("onLoadMore", "Page: $current_page")
                pageNum = current_page
                CommunityDataProviders().fetchPost(pageNum, sharedPref.userId, this@CommunityPostFragment)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager: LinearLayoutManager? = recyclerView.layoutManager as? LinearLayoutManager
                    layoutManager?.let {
                        val pos: Int = it.findFirstVisibleItemPosition()
                        // With the list at rest, the dialog is offered only when the first visible
                        // row is a multiple of 20 above 20: position 40 qualifies, while 20 and 41
                        // do not.
                        if (pos != RecyclerView.NO_POSITION && pos > 20 && pos % 20 == 0) {
                            checkNShowFeedBackDialog()
                        }
                    }
                }
            }
        }
        view.findViewById<RecyclerView>(R.id.rvCommPost).addOnScrollListener(listener)
        view.findViewById<SwipeRefreshLayout>(R.id.swipeCommunity).setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Clearing postList and setting pageNum to 0 makes the next onSuccess take the
                // replace branch.
                postList.clear()
                pageNum = 0
                CommunityDataProviders().fetchPost(0, sharedPref.userId, this@CommunityPostFragment)
            }

        })
        // pageNum is still 0 here, so the first page replaces the adapter contents.
        CommunityDataProviders().fetchPost(0, sharedPref.userId, this)
    }

    override fun onSuccess(result: PostData) {
        Log.d(TAG, "onSuccess $result")
        // For any other status the list is left as it was, but the progress bar and refresh
        // spinner below are still hidden.
        if (result.status == 1) {
            // The cast means the ads are inserted into the response's own list, not into a copy.
            var filteredArray = result.data as ArrayList<PostItem>
            // insert an ad placeholder after every fourth entry; the size grows as items are added
            var i = 4
            // Example with 10 posts: inserts go at 4 (size 11), 8 (size 12) and 12 (size 13), then
            // i = 16 stops the loop, giving 4 posts, ad, 3 posts, ad, 3 posts, ad. An empty page
            // gets no ads; a page of exactly 4 ends with one.
            while (i <= filteredArray.size) {
                filteredArray.add(i, PostItem("na", "ad", UserLiked(0, 0, 0), emptyList(), 0, 0, "", "", "", 0, 0, 0, ArrayList(), 0))
                i += 4
            }
            // Only a pageNum of 0 replaces the list; any other page is appended. onLoadMore sets
            // pageNum to current_page, which is at least 1 there.
            if (pageNum == 0) {
                postAdapter!!.setList(filteredArray)
                // postList is given the same list reference that was handed to setList.
                postList = filteredArray
            } else {
                postAdapter!!.addAll(filteredArray)
                // Appending the same items that went to the adapter keeps the two index ranges
                // aligned.
                postList.addAll(filteredArray)
            }
        }
        // Both loading indicators are hidden after every response, whatever its status.
        view!!.findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeCommunity)?.isRefreshing = false
    }

    override fun onError(throwable: Throwable) {
        Log.e(TAG, "" + throwable.message)
        view!!.findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE
    }

    override fun onItemClicked(view: View, position: Int, any: Any?) {
        // Clicks on any other view id are ignored.
        when (view.id) {
            R.id.tvCommPostWhatsAppCount -> {
                whatsAppShareDone(position)
            }
            R.id.tvCommPostCommentsCount -> {
                showComments(position)
            }
        }
    }

    private fun checkNShowFeedBackDialog() {
        // The dialog can appear again at each qualifying scroll stop until the feedback-sent flag
        // is stored.
        if (!PreferenceStorage(context!!).isFeedbackSent) {
            FeedbackDialog(context!!).show()
        }
    }

    private fun showComments(position: Int) {
        if (TextUtils.isEmpty(sharedPref.userName)) {
            // The sheet opens only from onSuccess of the name dialog; onFailure does nothing, so
            // the sheet stays closed.
            DialogUtils.showUserNameDialog(context!!, object : DialogCallback {
                override fun onSuccess(success: Any) {
                    CommentsBottomSheet.getInstance(postList[position].postId).also {
                        // Not cancelable, so the sheet cannot be dismissed by tapping outside it
                        // or pressing back.
                        it.isCancelable = false
                    }.show(activity!!.supportFragmentManager, "comments")
                }

                override fun onFailure(failure: Any) {
                }
            })

        } else {
            CommentsBottomSheet.getInstance(postList[position].postId).also {
                it.isCancelable = false
            }.show(activity!!.supportFragmentManager, "comments")
        }
    }

    private fun whatsAppShareDone(position: Int) {
        // The Glide callback shares the post of the position captured here, so a second share
        // tapped before the first load finishes does not mix their images and texts.
        sharedPos = position
        // The event name is the share constant with the post id appended, giving one event name
        // per post.
        appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.COMMUNITY_POSTSHARE + postList[position].postId)
        view!!.findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.VISIBLE
        if (!TextUtils.isEmpty(postList[position].img)) {
            // submit() loads the bitmap away from the view tree, so the callbacks below may run
            // off the main thread; that is why the progress bar is changed through runOnUiThread.
            Glide.with(context!!).asBitmap().load(postList[position].img).fitCenter()
                .addListener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        activity?.runOnUiThread { view?.findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE }
                        // Returning false leaves Glide to continue its normal failure handling.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        Log.d(TAG, "onBitmapLoaded")
                        try {
                            activity?.runOnUiThread { view?.findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE }
                            // A null resource, a null uri from getLocalBitmapUri or a failure
                            // inside the share call throws here and is only logged.
                            RequiredFunctions.sharePostOnWhatsApp(
                                context!!,
                                getLocalBitmapUri(resource!!)!!,
                                postList[position].post,
                                postList[position].postId,
                                sharedPref.userId
                            )
                        } catch (e: Exception) {
                            Log.e(TAG, "" + e.message)
                        }
                        return false
                    }

                }).submit()
        } else {
            view!!.findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE
            Toast.makeText(context, "Image not found", Toast.LENGTH_SHORT).show()
        }
        // The shared flag and the count at index 1 are updated at once, before the image load or
        // the server call completes and whether or not an image exists; a count of 3 becomes 4.
        postList[position].userLiked.whatsApp = 1
        postList[position].likes!![1] = postList[position].likes!![1] + 1
        // Passes the updated list so the adapter can redraw this row with the new flag and count.
        postAdapter!!.refreshAtIndex(postList, position)
        // The success result is ignored and errors are only logged; the local count is not rolled
        // back on failure.
        CommunityDataProviders().performAction(sharedPref.userId, postList[position].postId, 1, 2,
            object : ResponseCallback<GenericResponse> {
                override fun onError(throwable: Throwable) {
                    Log.e(TAG, "" + throwable.message)
                }

                override fun onSuccess(result: GenericResponse) {

                }

            })
    }

    /**saves the bitmap as a PNG in the pictures folder and returns its FileProvider uri*/
    fun getLocalBitmapUri(bmp: Bitmap): Uri? {
        // Stays null when writing the file throws an IOException.
        var bmpUri: Uri? = null
        try {
            // The timestamp gives each share its own file in the app's external pictures
            // directory; nothing here deletes earlier files.
            val file = File(
                context!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "share_image_" + System.currentTimeMillis() + ".png"
            )
            val out = FileOutputStream(file)
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.close()
            // The authority must match a FileProvider declared for this package, or getUriForFile
            // throws an IllegalArgumentException, which this catch does not handle; in the share
            // path the caller's catch logs it.
            bmpUri = FileProvider.getUriForFile(
                context!!,
                context!!.packageName + ".provider",
                file
            )
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bmpUri
    }


}
