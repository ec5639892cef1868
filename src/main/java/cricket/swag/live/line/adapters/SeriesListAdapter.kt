/*
 * Lists series names as tappable rows, styling each row from the selected flag stored on its own
 * model. The adapter keeps no selection state of its own and never changes that flag. A tap only
 * reports the row's title view and position to the listener. The highlight therefore moves only
 * when the caller updates the models and asks the list to refresh.
 */
package cricket.swag.live.line.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cricket.swag.live.line.R
import cricket.swag.live.line.listener.RecyclerViewClickListener
import cricket.swag.live.line.models.FixtureSeriesResponse
import cricket.swag.live.line.viewHolders.SeriesItemViewHolder

class SeriesListAdapter(val context: Context, val seriesList: List<FixtureSeriesResponse>, var clickListener: RecyclerViewClickListener) :
    RecyclerView.Adapter<SeriesItemViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeriesItemViewHolder {
        val holder = LayoutInflater.from(context)
            .inflate(R.layout.series_list_item, parent, false).let {
                SeriesItemViewHolder(it)
            }
        return holder
    }

    override fun onBindViewHolder(holder: SeriesItemViewHolder, position: Int) {
        holder.also {
            seriesList[position].apply {
                // Each row gets a gradient background and a title colour in both branches, so a
                // recycled row never keeps the styling of a row it showed before.
                if(isSelected){
                    it.seriesBg.setBackgroundResource(R.drawable.bg_blue_gradient_no_rounded)
                    it.seriesTitle.setTextColor(Color.WHITE)
                }else{
                    it.seriesBg.setBackgroundResource(R.drawable.bg_white_gradient)
                    it.seriesTitle.setTextColor(Color.parseColor("#6200ee"))
                }
                it.seriesTitle.text = seriesName
                it.itemView.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(p0: View?) {
                        // Passes null as the data argument, so the listener has to use the
                        // position to look the series up in its own list.
                        clickListener.onItemClicked(it.seriesTitle,position,null)
                    }

                })
            }
        }
    }

    override fun getItemCount(): Int {
        return seriesList.size
    }
}
