package cricket.swag.live.line.listener

import android.view.View

/**
 * Custom Interface for receiving click event of a RecyclerView Item
 * */
interface RecyclerViewClickListener {
    /**
     * The any argument carries an optional payload for the clicked item, and it may be null.
     */
    fun onItemClicked(view: View, position: Int, any: Any?)
}
