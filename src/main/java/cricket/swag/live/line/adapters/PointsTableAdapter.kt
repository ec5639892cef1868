/*
 * Binds one points-table row per team in teamList, each shown through a PointsTableViewHolder from
 * the same item layout. For each team it loads a flag image whose URL is built from a base URL and
 * the team id, rounds its corners, and fills the team name and standings columns from the team's
 * fields.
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
import com.bumptech.glide.request.RequestOptions

import cricket.swag.live.line.R
import cricket.swag.live.line.models.FixtureSeriesPointsInfo
import cricket.swag.live.line.utility.Constants
import cricket.swag.live.line.utility.RequiredFunctions
import cricket.swag.live.line.viewHolders.PointsTableViewHolder

class PointsTableAdapter(val context: Context, val teamList: List<FixtureSeriesPointsInfo.Group.Team>) :

    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * 2 dp converted to pixels once per adapter, for example 6 px at a display density of 3, and
     * used as the flag's corner radius.
     */
    val borderWidth: Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        2f,
        context.resources.displayMetrics
    ).toInt()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {


        val view: View =
            LayoutInflater.from(context)
                .inflate(R.layout.item_points_table, parent, false)
        return PointsTableViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {


        val item = teamList[position]



        (holder as PointsTableViewHolder).apply {

            // The URL is FLAG_BASE_URL followed by the team id and ".png", so id 12 gives the base
            // URL plus "12.png"; the placeholder shows until the flag loads.
            Glide.with(context)
                .load("${Constants.SCORE_SOCKET.FLAG_BASE_URL}${item.id}.png")
                .placeholder(R.drawable.ic_flag_placeholder)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(borderWidth)))
                .into(ivFlag)

            // Only the name goes through RequiredFunctions.getTeamNameSF; the standings columns
            // below are shown exactly as the team's fields hold them.
            tvTeam.text = RequiredFunctions.getTeamNameSF(item.name)
            tvPlayed.text = item.p
            tvWins.text = item.w
            tvLosses.text = item.l
            tvNoResult.text = item.nr
            tvPts.text = item.points
            tvNRR.text = item.nrr


        }



    }

    override fun getItemCount(): Int {
        return teamList.size
    }

}
