/*
 * Fills a grid of twenty cells with remotely generated avatar images loaded through Glide. No data
 * list backs it; a bind counter is its only state, and each bind builds a fresh image URL from it.
 */
package cricket.swag.live.line.quizFeature.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import cricket.swag.live.line.R

class ConnectScreenAdapter(val context: Context): RecyclerView.Adapter<CustomViewHolder>() {

    /**
     * Rises on every bind, including rebinds of recycled cells during scrolling, so a cell shown
     * again gets a new image.
     */
    var bindCount=0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        //inflate the layout file
        val cellForRow = LayoutInflater.from(parent.context)
            .inflate(R.layout.connect_screen_list_item, parent, false)
        return CustomViewHolder(cellForRow)

    }

    override fun getItemCount(): Int {
        return 20
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        Glide
            .with(context)
            .load("https://robohash.org/"+(++bindCount).hashCode()+"?set=set2")
            .placeholder(R.drawable.ic_flag_placeholder)
            .fitCenter()
            .into(holder.itemView.findViewById(R.id.randomProfilePicture) as ImageView)

    }
}
