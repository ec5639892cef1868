/*
 * Keeps the row's single sticker image view, looked up once when the holder is built.
 */
package cricket.swag.live.line.viewHolders

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import cricket.swag.live.line.R

class ChatStickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val ivSticker = itemView.findViewById<ImageView>(R.id.ivSticker)
}
