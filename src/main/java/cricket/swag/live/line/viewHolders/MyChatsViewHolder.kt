/*
 * Shows one RoomItem in a chat list and forwards taps on the row and its remove button.
 * currentItemPositionAndData casts and stores the passed list, then fills the language, title and
 * member count for the position. It picks one of three icons from the position. The holder itself
 * is the click listener for both views, and it passes the tapped View and adapterPosition to
 * clickListener. A listener must be set before any tap, since onClick reads it with !!.
 */
package cricket.swag.live.line.viewHolders

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import cricket.swag.live.line.R
import cricket.swag.live.line.listener.RecyclerViewClickListener
import cricket.swag.live.line.models.RoomItem

class MyChatsViewHolder(itemView: View,val context: Context) : BaseViewHolder(itemView,context),View.OnClickListener{

    val tvGroupLang              = itemView.findViewById<TextView>(R.id.tvItemMyChatsLang)
    val tvGroupName              = itemView.findViewById<TextView>(R.id.tvItemMyChatsName)
    val tvGroupMemberCount       = itemView.findViewById<TextView>(R.id.tvItemMyChatsMemberCount)
    val ivGroupIcon              = itemView.findViewById<ImageView>(R.id.ivItemMyChats)
    val ibRemoveGroup            = itemView.findViewById<ImageButton>(R.id.ibItemMyChatsRemove)
    /**
     * Starts empty; initDataForRecyclerView and currentItemPositionAndData each replace it with
     * the cast list passed to them.
     */
    var chatRoomList            : ArrayList<RoomItem> = ArrayList()
    var clickListener           : RecyclerViewClickListener? = null

    override fun initDataForRecyclerView(items: List<Any>) {
        super.initDataForRecyclerView(items)
        chatRoomList = items as ArrayList<RoomItem>
    }

    override fun itemClickListenerCallBack(clickListener: RecyclerViewClickListener?) {
        super.itemClickListenerCallBack(clickListener)
        this.clickListener = clickListener
    }

    override fun initView() {

        // One onClick serves both the row and the remove button, so the receiver tells them apart
        // by the View it gets.
        itemView.setOnClickListener(this)
        ibRemoveGroup.setOnClickListener(this)
    }

    override fun currentItemPositionAndData(items: List<Any>, position: Int) {
        super.currentItemPositionAndData(items, position)

        chatRoomList = items as ArrayList<RoomItem>
        val item = chatRoomList[position]

        tvGroupLang.text = item.roomLang
        tvGroupName.text = item.roomTitle
        // Converted to a String because TextView.setText with an Int treats the number as a
        // resource id.
        tvGroupMemberCount.text = item.userCount.toString()

        // Cycle through three group icon colours
        when(position%3){
            0 -> ivGroupIcon.setImageResource(R.drawable.ic_group_icon)
            1 -> ivGroupIcon.setImageResource(R.drawable.ic_group_icon_blue)
            2 -> ivGroupIcon.setImageResource(R.drawable.ic_group_icon_purple)
        }

    }

    override fun onClick(v: View?) {
        // v is either itemView or ibRemoveGroup, and no item data is passed.
        clickListener!!.onItemClicked(v!!,adapterPosition,null)
    }

}
