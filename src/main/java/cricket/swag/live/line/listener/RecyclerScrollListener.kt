package cricket.swag.live.line.listener

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Requests the next page when the last item becomes visible, and at most one request until the
 * item count grows.
 */
abstract class RecyclerScrollListener(val mLinearLayoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    // The number of pages requested so far
    private var current_page = 0
    // The total number of items in the dataset after the last load
    private var previousTotal = 0
    // True if we are still waiting for the last set of data to load.
    private var loading = true

    internal var visibleItemCount: Int = 0
    internal var totalItemCount: Int = 0
    internal var firstVisibleItem: Int = 0

    abstract fun onLoadMore(current_page: Int)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        visibleItemCount = mLinearLayoutManager.childCount
        totalItemCount = mLinearLayoutManager.itemCount
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition()
        // A list that shrank was reloaded from its first page, so paging starts over.
        if (totalItemCount < previousTotal) {
            current_page = 0
            previousTotal = totalItemCount
            loading = false
        }
        if (loading) {
            // If a load returns no new items, loading stays true and no further pages are ever
            // requested.
            if (totalItemCount > previousTotal) {
                loading = false
                previousTotal = totalItemCount
            }
        }

        if (!loading) {
            // For example, 5 visible items from position 15 in a list of 20 gives 5 + 15 >= 20,
            // the end of the list.
            if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                //What to do when list end is reached
                if (firstVisibleItem >= 0) {
                    //do pagination.. i.e. fetch new data
                    current_page++
                    onLoadMore(current_page)
                    // Blocks repeat calls until totalItemCount exceeds previousTotal.
                    loading = true
                }
            }
        }

    }

}
