/*
 * Shows a list of text options as tappable rows and tracks one selected row, highlighting it and
 * reporting taps to the listener it is given. The adapter itself holds the selection index. A tap
 * stores the new index, rebinds every row so the old highlight is cleared, and then notifies the
 * listener.
 */
package cricket.swag.live.line.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cricket.swag.live.line.R
import cricket.swag.live.line.listener.RecyclerViewClickListener
import cricket.swag.live.line.viewHolders.PredictOptionViewHolder

class PredictOptionsAdapter(
    val context: Context,
    val listOptions: List<String>,
    var clickListener: RecyclerViewClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts at a value that matches no row in a list of fewer than 1000 options, so nothing is
     * highlighted until the first tap.
     */
    var selectedPos = 999

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = LayoutInflater.from(context)
            .inflate(R.layout.item_predict_option, parent, false).let {
                PredictOptionViewHolder(it)
            }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PredictOptionViewHolder).also {
            it.tvOption.let { tvOption ->
                tvOption.text = listOptions[position]
                // For example, after a tap on position 2, only row 2 gets the dark rounded
                // background and white text; every other row gets the light background.
                if(getSelected() == position) {
                    tvOption.background = context.resources.getDrawable(R.drawable.bg_7338c6_rounded)
                    tvOption.setTextColor(Color.WHITE)
                } else {
                    tvOption.background = context.resources.getDrawable(R.drawable.bg_f9f4ff_rounded)
                    tvOption.setTextColor(Color.parseColor("#d0baef"))
                }

                tvOption.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(p0: View?) {
                        // The selection is stored before the listener is called, so the listener
                        // sees the rows already rebinding with the new highlight.
                        setSelected(position)
                        clickListener.onItemClicked(it.tvOption, position, null)
                    }
                })


                }

            }
        }

    private fun getSelected(): Int{
        return selectedPos
    }
    private fun setSelected(pos: Int){
        selectedPos = pos
        // Rebinding the whole list, not just the tapped row, is what clears the highlight on the
        // row that was selected before.
        this.notifyDataSetChanged()
    }
    override fun getItemCount(): Int {
        return listOptions.size
    }


}
