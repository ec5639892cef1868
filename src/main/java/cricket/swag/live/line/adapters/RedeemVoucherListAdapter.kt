/*
 * Shows voucher sites as image tiles with a single selectable tile marked by a check icon and a
 * selector view. Each bind loads the tile image by joining a fixed address prefix with the model's
 * image path. A tap records the tile's position and rebinds all tiles, then hands the tapped model
 * to the listener so it can act on that site.
 */
package cricket.swag.live.line.adapters

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import cricket.swag.live.line.R
import cricket.swag.live.line.listener.RecyclerViewClickListener
import cricket.swag.live.line.models.RedeemVoucherSitesDataObject
import cricket.swag.live.line.viewHolders.VoucherItemViewHolder

class RedeemVoucherListAdapter(
    val context: Context,
    val voucherSites: ArrayList<RedeemVoucherSitesDataObject>,
    var clickListener: RecyclerViewClickListener
) : RecyclerView.Adapter<VoucherItemViewHolder>() {

    val BASE_IMAGE = "https://s3-ap-southeast-1.amazonaws.com/push-images/"

    /**
     * Starts at a position that no tile has when there are fewer than 100 sites, so no tile shows
     * as selected at first.
     */
    private var selected =99

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VoucherItemViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        return VoucherItemViewHolder(layoutInflater.inflate(R.layout.voucher_list_item,parent,false))
    }

    override fun onBindViewHolder(holder: VoucherItemViewHolder, position: Int) {
        val voucherObject: RedeemVoucherSitesDataObject = voucherSites.get(position)

        Glide.with(context)
                .load(BASE_IMAGE + voucherObject.image)
                .transform(RoundedCorners(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, context.resources.displayMetrics).toInt()))
                .into(holder.voucherImage)

        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                setSelected(position)
                // Unlike the other list adapters, this one passes the voucher model itself as the
                // third argument, so the listener gets the whole site object.
                clickListener.onItemClicked(holder.itemView, position,voucherObject)

            }

        })

        // Both branches set the icon and the visibility, because recycled holders keep whatever a
        // previous row left on them.
        if(selected == position){
            holder.voucherCheck.setImageResource(R.drawable.ic_check_selected)
            holder.voucherSelector.visibility= View.VISIBLE
        }else{
            holder.voucherCheck.setImageResource(R.drawable.ic_check)
            holder.voucherSelector.visibility= View.GONE
        }

    }

    fun getSelected() : Int{
        return selected
    }

    fun setSelected(pos: Int){
        selected=pos
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return voucherSites.size
    }

}
