/*
 * Caches one points-table row's views so an adapter can fill them without repeated lookups. These
 * are the flag image, the team name, and text views with ids p, w, l, NR, pts and nrr. No binding
 * logic lives here.
 */
package cricket.swag.live.line.viewHolders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cricket.swag.live.line.R

class PointsTableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val ivFlag = itemView.findViewById<ImageView>(R.id.ivflag)
    val tvTeam = itemView.findViewById<TextView>(R.id.teamName)
    val tvPlayed = itemView.findViewById<TextView>(R.id.p)
    val tvWins = itemView.findViewById<TextView>(R.id.w)
    val tvLosses = itemView.findViewById<TextView>(R.id.l)
    val tvNoResult = itemView.findViewById<TextView>(R.id.NR)
    val tvPts = itemView.findViewById<TextView>(R.id.pts)
    val tvNRR = itemView.findViewById<TextView>(R.id.nrr)

}
