/*
 * Holds the option TextView of one prediction row for an adapter to fill. No binding happens here.
 */
package cricket.swag.live.line.viewHolders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cricket.swag.live.line.R

class PredictOptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tvOption = itemView.findViewById<TextView>(R.id.option)
}
