package cricket.swag.live.line.viewHolders

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cricket.swag.live.line.listener.RecyclerViewClickListener

/**
 * Common parent of the holders built by GenericAdapter and the match and post adapters. Every hook
 * is a no-op here; each holder overrides only the calls it needs. The context is not kept, because
 * the holders that need one declare their own.
 */
abstract class BaseViewHolder(itemView: View, context: Context) : RecyclerView.ViewHolder(itemView) {

    // GenericAdapter calls this once per holder, after handing over the list and the listener
    open fun initView() {
    }

    // Receives the adapter's whole list; holders keep it to read their row in currentItemPosition
    open fun initDataForRecyclerView(items: List<Any>) {
    }

    /**
     * The listener may be null, so holders that override this have to allow for it.
     */
    open fun itemClickListenerCallBack(clickListener: RecyclerViewClickListener?) {
    }

    open fun currentItemPosition(position: Int) {
    }

    /**
     * Gets the list and the row together in one call, for callers that do not hand the list over
     * beforehand.
     */
    open fun currentItemPositionAndData(items: List<Any>, position: Int) {
    }
}
