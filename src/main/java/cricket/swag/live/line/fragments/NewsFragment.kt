/*
 * Shows news items in a vertical list that snaps one item at a time, loads more pages as the user
 * scrolls, and shares a tapped item's image to WhatsApp. onCreateView sets up the shared
 * preference and app objects. onViewCreated wires the RecyclerView, a scroll listener and the
 * first page request. getNewsData appends each returned page with ad placeholder rows mixed in,
 * using pageNum and the loading flag to decide when to ask again. A click goes through
 * onItemClicked to whatsAppShareDone, which loads the image bitmap with Glide, writes it to a PNG
 * through getLocalBitmapUri and passes the resulting content URI to
 * RequiredFunctions.sharePostOnWhatsApp.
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
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import cricket.swag.live.line.R
import cricket.swag.live.line.activities.HomeActivity
import cricket.swag.live.line.adapters.NewsAdapter
import cricket.swag.live.line.dataProviders.CommunityDataProviders
import cricket.swag.live.line.listener.RecyclerViewClickListener
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.News
import cricket.swag.live.line.models.NewsItem
import cricket.swag.live.line.utility.AppController
import cricket.swag.live.line.utility.PreferenceStorage
import cricket.swag.live.line.utility.RequiredFunctions
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class NewsFragment : Fragment(), RecyclerViewClickListener {

    /**
     * Set to true by the scroll listener before it requests a page, and checked there so it does
     * not start another request while that one is pending.
     */
    private var loading: Boolean = false
    /**
     * Index of the next page to request, starting at 0 and rising by one per non-empty page.
     */
    var pageNum: Int = 0
    val TAG: String = "NewsFragment"
    /**
     * Holds every item received so far across all pages, including the inserted ad placeholders.
     */
    var newsList: ArrayList<NewsItem> = ArrayList()

    lateinit var appController: AppController
    lateinit var newsAdapter: NewsAdapter
    lateinit var sharedPref: PreferenceStorage

    /**
     * The cast assumes the host activity is HomeActivity; any other host throws ClassCastException
     * here and in onViewCreated.
     */
    override fun onResume() {
        super.onResume()
        (context as HomeActivity).updateTitle("News")
    }

    /**
     * sharedPref must be set here because onViewCreated reads it right away; the inflated layout
     * must contain rvNews, ivNewsFooter and the progressBar used while sharing.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        appController = AppController.getInstance()
        sharedPref = PreferenceStorage(context!!)
        return inflater.inflate(R.layout.activity_polls, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!sharedPref.isNewsHelpShown){
            (context as HomeActivity).showNewsHelp()
        }
        newsAdapter = NewsAdapter(context!!, this)
        requireView().findViewById<RecyclerView>(R.id.rvNews).adapter = newsAdapter
        requireView().findViewById<RecyclerView>(R.id.rvNews).layoutManager =
            LinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.rvNews).context)
        requireView().findViewById<RecyclerView>(R.id.rvNews).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val linearLayoutManager =
                    recyclerView.layoutManager as LinearLayoutManager?
                if (dy > 0) {
                    // The footer image is hidden while the list moves in either direction, and
                    // onScrollStateChanged shows it again once scrolling stops.
                    requireView().findViewById<ImageView>(R.id.ivNewsFooter).visibility =
                        View.GONE
                } else if (dy < 0) {
                    if (requireView().findViewById<ImageView>(R.id.ivNewsFooter).isShown) {
                        requireView().findViewById<ImageView>(R.id.ivNewsFooter).visibility =
                            View.GONE
                    }
                }
                if (!loading) {
                    // Requests the next page when the last visible item is within two of the end,
                    // e.g. itemCount 10 with last visible position 8 gives 10 <= 10 and loads,
                    // while position 7 gives 10 <= 9 and does not.
                    if (linearLayoutManager!!.itemCount <= linearLayoutManager.findLastVisibleItemPosition() + 2) {
                        loading = true
                        getNewsData()
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    requireView().findViewById<ImageView>(R.id.ivNewsFooter).visibility =
                        View.VISIBLE
                }
            }
        })
        // Makes each fling settle on a single item, so the list pages through news one card at a
        // time.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(requireView().findViewById(R.id.rvNews))
        // The first page is requested without setting loading, so a scroll before it returns can
        // still trigger the listener's own request.
        getNewsData()
    }

    private fun getNewsData() {
        // 999 marks that no more pages are available
        if (pageNum == 999) {
            return
        } else {
            CommunityDataProviders().getNewsData(pageNum, object : ResponseCallback<News> {
                override fun onSuccess(result: News) {
                    // A page counts only when status is 1 and data holds at least one entry; null
                    // entries are dropped by filterNotNull below.
                    if (result.status == 1 && result.data != null && !result.data.isEmpty()) {
                        var tempList = ArrayList<NewsItem>()
                        tempList.addAll(result.data.filterNotNull())
                        // Insert an ad placeholder item at every fourth position
                        var k = 4
                        // With 8 items, an ad goes in at index 4 (size becomes 9), then at index 8
                        // (size 10), and k = 12 stops the loop; a page of 3 items gets no ad.
                        while (k <= tempList.size) {
                            tempList.add(k, NewsItem("na", "AD", "AD", "ad"))
                            k += 4
                        }
                        newsList.addAll(tempList)
                        // The first page hands the whole list to the adapter, while later pages
                        // pass only the new items, so the adapter never receives a row twice.
                        if (pageNum == 0) {
                            newsAdapter.setList(newsList)
                        } else {
                            newsAdapter.addAll(tempList)
                        }
                        // The page advances only when a page returned data. After an empty page,
                        // `loading` stays true, so the scroll listener never calls again.
                        pageNum++
                        loading = false
                    } else {
                        // A failed status or empty data ends paging, since every later call
                        // returns at once.
                        pageNum = 999
                    }
                }

                override fun onError(throwable: Throwable) {
                    Log.e(TAG, "" + (throwable.message))
                    // A failed page may be asked for again by the next scroll
                    loading = false
                }

            })
        }
    }

    /**
     * The extra argument must be a NewsItem; null or any other type throws on this cast.
     */
    override fun onItemClicked(view: View, position: Int, any: Any?) {
        whatsAppShareDone(any as NewsItem)
    }

    private fun whatsAppShareDone(newsItem: NewsItem) {
        // A null or empty image URL skips loading entirely and shows a toast instead.
        if (!TextUtils.isEmpty(newsItem.img)) {
            Glide.with(context!!)
                .asBitmap()
                .load(newsItem.img)
                .fitCenter()
                .addListener(object : RequestListener<Bitmap> {
                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        Log.d(TAG, "onBitmapLoaded")
                        try {
                            // The progress view is hidden through runOnUiThread, because view
                            // changes must run on the main thread and this callback may arrive on
                            // another.
                            activity?.runOnUiThread {
                                view?.findViewById<RelativeLayout>(R.id.progressBar)?.visibility =
                                    View.GONE
                            }
                            // A null bitmap or a null URI from getLocalBitmapUri throws here, and
                            // the catch below only logs it, so nothing is shared.
                            var localBitmapUri: Uri? = getLocalBitmapUri(resource!!)

                            RequiredFunctions.sharePostOnWhatsApp(
                                context!!,
                                localBitmapUri!!,
                                newsItem.title,
                                "1",
                                sharedPref.userId
                            )
                        } catch (e: Exception) {
                            Log.e(TAG, "" + e.message)
                        }
                        // Returning false tells Glide the listener did not consume the result, so
                        // normal delivery to the target continues.
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // On a failed load the progress view is hidden and nothing is shared or
                        // shown to the user.
                        activity?.runOnUiThread { view?.findViewById<RelativeLayout>(R.id.progressBar)?.visibility =
                            View.GONE }
                        return false
                    }
                })
                .submit()
        } else {
            Toast.makeText(context, "Image not found", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Writes the bitmap as a PNG into the app's external Pictures directory and returns a
     * FileProvider content URI for it, or null if writing throws IOException. The name carries the
     * current time in milliseconds, so each share creates a new file. The quality value 100 has no
     * effect on PNG, which is lossless. The authority is the package name plus ".provider".
     */
    fun getLocalBitmapUri(bmp: Bitmap): Uri? {
        var bmpUri: Uri? = null
        try {
            // Use getExternalFilesDir to store files in app-specific directory
            val externalFilesDir = context!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            // Create a new file with the returned directory
            val file = File(externalFilesDir, "share_image_${System.currentTimeMillis()}.png")

            val out = FileOutputStream(file)
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.close()
            // Return the file URI using FileProvider
            bmpUri = FileProvider.getUriForFile(
                context!!,
                context!!.packageName + ".provider",  // Make sure to configure your provider in AndroidManifest.xml
                file
            )
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bmpUri
    }

    companion object {
        /**
         * Returns a new fragment with no arguments on every call.
         */
        fun getInstance(): NewsFragment {
            return NewsFragment()
        }
    }
}
