package cricket.swag.live.line.dialogs

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import cricket.swag.live.line.R
import cricket.swag.live.line.adapters.CommentsAdapter
import cricket.swag.live.line.dataProviders.CommunityDataProviders
import cricket.swag.live.line.listener.RecyclerViewClickListener
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.Comments
import cricket.swag.live.line.models.CommentsResponse
import cricket.swag.live.line.models.PostData
import cricket.swag.live.line.utility.PreferenceStorage

import java.util.Calendar

/**
 * Bottom sheet that loads a post's comments and posts new ones. It receives the load result
 * through its own ResponseCallback methods; a posted comment uses a separate callback.
 */
class CommentsBottomSheet : BottomSheetDialogFragment(), ResponseCallback<CommentsResponse>,
    RecyclerViewClickListener {
    var fragmentView: View? = null
    val TAG = "CommentsBottomSheet"
    /**
     * Always 0 here, so only the first page is requested.
     */
    var pageNum: Int = 0

    val listComments = ArrayList<Comments>()
    lateinit var commentsAdapter: CommentsAdapter
    lateinit var sharedPref: PreferenceStorage

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        fragmentView = inflater.inflate(R.layout.fragment_comments, container, false)
        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // The window exists only once the dialog is showing, which is why this runs in onResume
        // and not onCreateView.
        val params: WindowManager.LayoutParams =
            dialog!!.window!!.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT

        //  make body height according to its content of list
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog!!.window!!.attributes = params
    }

    fun initView() {
        sharedPref = PreferenceStorage(requireContext())

        // set listeners
        requireView().findViewById<ImageView>(R.id.ivSendComment).setOnClickListener {
            postComment(
                    requireView().findViewById<EditText>(R.id.etTypingArea).text.toString()
                )
        }
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener { this.dismiss() }
        // show progressbar to load comments
        requireView().findViewById<View>(R.id.viewProgress).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.progressBarComments).visibility = View.VISIBLE

        // Changes the send icon to green only for text of 1 to 399 characters, the same range
        // postComment accepts.
        requireView().findViewById<EditText>(R.id.etTypingArea).addTextChangedListener(object :
                TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                // A 400-character message gets the plain icon, and sending it shows the limit
                // toast.
                requireView().findViewById<ImageView>(R.id.ivSendComment).setImageResource(if (s!!.isNotEmpty() && s.length < 400) {
                    R.drawable.ic_send_green
                } else R.drawable.ic_send)
                }catch (e: Exception){
                    Log.e(TAG, e.message)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // The result arrives in onSuccess or onError below. The list and adapter are built after a
        // successful load, or by the first posted comment if no load succeeded.
        CommunityDataProviders().getComments(pageNum, postId, this)
    }

    companion object {
        /**
         * Kept in the companion, not in arguments, so it is shared by every instance. The latest
         * getInstance call wins, and the value is not restored after process death.
         */
        lateinit var postId: String
        fun getInstance(postId: String): CommentsBottomSheet {
            Companion.postId = postId
            return CommentsBottomSheet()
        }
    }

    /**
     * An empty message is ignored without feedback. Only a message of 400 characters or more shows
     * the toast.
     */
    private fun postComment(msg: String) {
        //API call
        if (!TextUtils.isEmpty(msg) && msg.length < 400) {
            requireView().findViewById<ProgressBar>(R.id.progressBarComments).visibility =
                View.VISIBLE
            CommunityDataProviders().postComment(
                sharedPref.userName,
                postId,
                sharedPref.userId,
                msg,
                object : ResponseCallback<PostData> {
                    override fun onSuccess(result: PostData) {
                        if (view == null) return
                        // A comment the server refused (status other than 1) stays in the field.
                        if (result.status != 1) return onError(Throwable(result.msg))
                        // empty the comment field
                        requireView().findViewById<EditText>(R.id.etTypingArea).text.clear()
                        // add the new comment to the comments list
                        listComments.add(
                                0,
                            Comments(msg, Calendar.getInstance().timeInMillis, sharedPref.userId, postId, sharedPref.userName)
                        )
                        // This uses the adapter that prepareRecyclerView created. If the first
                        // load failed or status was not 1, there is none yet, so it is built now.
                        if (::commentsAdapter.isInitialized) commentsAdapter.notifyDataSetChanged() else prepareRecyclerView()
                        // hide the progress bar
                        requireView().findViewById<ProgressBar>(R.id.progressBarComments).visibility =
                            View.GONE
                    }

                    override fun onError(throwable: Throwable) {
                        Log.e(TAG, throwable.message.toString())
                        if (view == null) return
                        // hide the progress bar
                        requireView().findViewById<ProgressBar>(R.id.progressBarComments).visibility =
                            View.GONE
                    }
                })
        } else if (msg.length >= 400) {
            //  If comment exceeds limit
            Toast.makeText(
                requireContext(),
                "Cannot exceed limit of 400 characters",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Builds a new adapter on each successful load, or for a comment posted when none was built.
     * stackFromEnd plus reverseLayout keep the list anchored at the bottom, with the newest item
     * nearest the input.
     */
    private fun prepareRecyclerView() {
        commentsAdapter =
            CommentsAdapter(
                requireContext(),
                listComments
            )
        requireView().findViewById<RecyclerView>(R.id.rvCommentsList).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = commentsAdapter
            (layoutManager as LinearLayoutManager).stackFromEnd = true
            (layoutManager as LinearLayoutManager).reverseLayout = true
        }
    }

    override fun onSuccess(result: CommentsResponse) {
        // The sheet may have been closed before the reply; its view is gone then.
        if (view == null) return
        // Any status other than 1 keeps the old list and leaves the adapter unbuilt. The progress
        // views are still hidden either way.
        if (result.status == 1) {
            listComments.clear()
            // An unchecked cast: the response data must already be an ArrayList of Comments at
            // runtime.
            listComments.addAll(result.data as ArrayList<Comments>)
            prepareRecyclerView()
        }
        requireView().findViewById<View>(R.id.viewProgress).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.progressBarComments).visibility = View.GONE
    }

    override fun onError(throwable: Throwable) {
        Log.e(TAG, throwable.message.toString())
        if (view == null) return
        requireView().findViewById<View>(R.id.viewProgress).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.progressBarComments).visibility = View.GONE
    }

    override fun onItemClicked(view: View, position: Int, any: Any?) {
        TODO("not implemented")
    }

}
