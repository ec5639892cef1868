package cricket.swag.live.line.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import cricket.swag.live.line.listener.RecyclerViewClickListener
import cricket.swag.live.line.viewHolders.BaseViewHolder

/**
 * One adapter for every single-layout list. The holder class is given by name and built by
 * reflection, so it must be a BaseViewHolder with a (View, Context) constructor.
 */
class GenericAdapter(
    var items: List<Any>,
    val context: Context,
    @LayoutRes val layout: Int,
    val viewHolderClassName: String,
    val listener: RecyclerViewClickListener?
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Swaps in a new list and redraws every row; the holders get the new list on their next bind.
     */
    fun refreshRecyclerView(list: List<Any>) {
        // The given list is kept, not copied. Any later change to it needs this call again.
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself. The parent only supplies
        // layout params.
        val view = LayoutInflater.from(context).inflate(layout, parent, false)
        // A wrong name throws ClassNotFoundException. A missing (View, Context) constructor throws
        // NoSuchMethodException. A class that is not a BaseViewHolder throws ClassCastException.
        // All three throw when the first row is made.
        val holder = Class.forName(viewHolderClassName)
            .getConstructor(View::class.java, Context::class.java)
            .newInstance(view, context) as BaseViewHolder
        // The list and the listener are handed over before initView, which may attach clicks
        // that use them.
        holder.initDataForRecyclerView(items)
        holder.itemClickListenerCallBack(listener)
        holder.initView()
        return holder
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The list is passed again, because refreshRecyclerView may have replaced the one the
        // holder got at creation.
        holder.initDataForRecyclerView(items)
        holder.currentItemPosition(position)
        holder.currentItemPositionAndData(items, position)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
