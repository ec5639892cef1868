/*
 * Shows nine sticker images in a RecyclerView and reports which one the user taps. The item count
 * is fixed at 9 and onBindViewHolder maps positions 0 to 8 to drawables, so the two must change
 * together. Taps go to the RecyclerViewClickListener given at construction, which receives the
 * tapped view and its position and must turn that position into a sticker itself.
 */
package cricket.swag.live.line.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cricket.swag.live.line.R
import cricket.swag.live.line.listener.RecyclerViewClickListener
import cricket.swag.live.line.viewHolders.ChatStickerViewHolder

class ChatStickersAdapter(
    val context: Context,
    listener: RecyclerViewClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is a public var, and the click handler reads it at tap time, so the receiver can be
     * swapped after construction.
     */
    var clickListener: RecyclerViewClickListener = listener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_chat_sticker, parent, false)
        return ChatStickerViewHolder(view!!)
    }

    override fun getItemCount(): Int {
        return 9
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as ChatStickerViewHolder
        // The order here (0, 1, 2, 4, 6, out, clap, yo, gaya) differs from the key order in
        // ChatAdapter's when, so position 6 is the clap image, not yo.
        when (position) {
            0 -> {
                holder.ivSticker.setImageDrawable(context.resources.getDrawable(R.drawable.ic_0))
            }
            1 -> {
                holder.ivSticker.setImageDrawable(context.resources.getDrawable(R.drawable.ic_1))
            }
            2 -> {
                holder.ivSticker.setImageDrawable(context.resources.getDrawable(R.drawable.ic_2))
            }
            3 -> {
                holder.ivSticker.setImageDrawable(context.resources.getDrawable(R.drawable.ic_4))
            }
            4 -> {
                holder.ivSticker.setImageDrawable(context.resources.getDrawable(R.drawable.ic_6))
            }
            5 -> {
                holder.ivSticker.setImageDrawable(context.resources.getDrawable(R.drawable.ic_out_text))
            }
            6 -> {
                holder.ivSticker.setImageDrawable(context.resources.getDrawable(R.drawable.ic_clap))
            }
            7 -> {
                holder.ivSticker.setImageDrawable(context.resources.getDrawable(R.drawable.ic_yo))
            }
            8 -> {
                holder.ivSticker.setImageDrawable(context.resources.getDrawable(R.drawable.ic_gaya))
            }
        }

        // Each bind replaces the earlier listener, so a recycled view reports the position it was
        // last bound to; the third argument passed is always null.
        holder.ivSticker.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                clickListener.onItemClicked(holder.ivSticker, position, null)
            }

        })
    }
}
