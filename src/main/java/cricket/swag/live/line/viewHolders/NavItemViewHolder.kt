/*
 * Holds a navigation row's icon, title, change and version views for an adapter to fill. No
 * binding or click handling happens here.
 */
package cricket.swag.live.line.viewHolders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cricket.swag.live.line.R

class NavItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val navIcon = itemView.findViewById<ImageView>(R.id.navIcon)
    val navTitle = itemView.findViewById<TextView>(R.id.navTitle)
    val navChange = itemView.findViewById<TextView>(R.id.navChange)
    val navVersion = itemView.findViewById<TextView>(R.id.navVer)
}
