/*
 * Keeps a series row's title TextView and its rlBaseSeries RelativeLayout, so an adapter can fill
 * them without looking them up again.
 */
package cricket.swag.live.line.viewHolders

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cricket.swag.live.line.R

class SeriesItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val seriesTitle = itemView.findViewById<TextView>(R.id.tvSeriesTitle)
    val seriesBg = itemView.findViewById<RelativeLayout>(R.id.rlBaseSeries)

}
