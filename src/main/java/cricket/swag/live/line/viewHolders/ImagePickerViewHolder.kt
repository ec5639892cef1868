/*
 * Shows one ImageData entry in a picker grid cell and reports taps on it.
 * currentItemPositionAndData keeps the adapter's list and loads the entry's file path into
 * imageView with Glide. It shows a caption only when the entry's count is nonzero. The tap handler
 * from initView reads the kept list at adapterPosition and passes clickListener either the image
 * path or the directory name. Both the list and the listener are read with !!, so a bind and
 * itemClickListenerCallBack must come before any tap.
 */
package cricket.swag.live.line.viewHolders

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import cricket.swag.live.line.R
import cricket.swag.live.line.listener.RecyclerViewClickListener
import cricket.swag.live.line.models.ImageData
import java.io.File

class ImagePickerViewHolder(mView: View,val mContext:Context) : BaseViewHolder(mView, mContext) {

    val imageView                       = mView.findViewById<ImageView>(R.id.ivImagePicker)
    val imageCount                      = mView.findViewById<TextView>(R.id.tvImagePicker)
    val viewText                        = mView.findViewById<View>(R.id.viewText)
    /**
     * Kept from the last bind so the click handler can look up the tapped entry by
     * adapterPosition.
     */
    var imageList                       : ArrayList<ImageData>? = null
    var clickListener                   : RecyclerViewClickListener? = null

    override fun initView() {
        imageView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Single images report their path, folders report their directory name
                if(imageList!![adapterPosition].count == 0)
                    // A count of 0 marks a single image, so the listener gets imagePath as its
                    // data argument.
                    clickListener!!.onItemClicked(imageView,adapterPosition,imageList!![adapterPosition].imagePath)
                else
                    clickListener!!.onItemClicked(imageView,adapterPosition,imageList!![adapterPosition].directoryName)

            }

        })
    }

    override fun itemClickListenerCallBack(clickListener: RecyclerViewClickListener?) {
        this.clickListener = clickListener
    }

    override fun currentItemPositionAndData(items: List<Any>, position: Int) {
        // The cast keeps the adapter's own list object, so later changes to that list are seen
        // here.
        imageList = items as ArrayList<ImageData>
        val data  = imageList!![position]
        // The path is wrapped in a file Uri, and the placeholder drawable shows until loading
        // finishes.
        Glide.with(mContext)
            .load(Uri.fromFile(File(data.imagePath)))
            .placeholder(R.drawable.ic_flag_placeholder)
            .fitCenter()
            .centerCrop()
            .into(imageView)


        // The count text and viewText are always hidden or shown together, so a recycled cell
        // never keeps a caption from another entry.
        if(data.count == 0) {
            imageCount.visibility = View.GONE
            viewText.visibility  = View.GONE
        }
        else{
            imageCount.visibility = View.VISIBLE
            viewText.visibility  = View.VISIBLE
            // For example, directoryName "Camera" with count 12 gives two lines: "Camera" and "12
            // Images".
            imageCount.text = data.directoryName + "\n" + data.count + " Images"
        }

    }

}
