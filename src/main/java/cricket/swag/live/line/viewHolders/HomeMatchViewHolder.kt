/*
 * Binds one match from a list to a home-screen card: the title, team names, scores, overs, venue
 * line, toss or start time, and two team flags. The adapter must call the overrides in order.
 * initDataForRecyclerView stores the list, itemClickListenerCallBack saves the listener and wires
 * the row click, and currentItemPosition reads the entry at a position and fills the views. Scores
 * and flags come from the score list when it has at least two entries. Otherwise names and flags
 * come from the first allStatic entry. Flags load through Glide with a placeholder and rounded
 * corners.
 */
package cricket.swag.live.line.viewHolders

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import cricket.swag.live.line.R
import cricket.swag.live.line.listener.RecyclerViewClickListener
import cricket.swag.live.line.models.Matches
import cricket.swag.live.line.utility.Constants
import cricket.swag.live.line.utility.RequiredFunctions

/**
 * Keeps its own copy of the match list reference and of the click listener, both handed in by the
 * adapter through the overrides below.
 */
class HomeMatchViewHolder(itemView: View, val context: Context) : BaseViewHolder(itemView, context) {

    val tvCurrentMatch: TextView = itemView.findViewById(R.id.tvCurrentMatch)
    val tvCurrentMatchInfo: TextView = itemView.findViewById(R.id.tvCurrentMatchInfo)
    val ivteam1: ImageView = itemView.findViewById(R.id.ivteam1)
    val ivteam2: ImageView = itemView.findViewById(R.id.ivteam2)

    val tvTeam1: TextView = itemView.findViewById(R.id.tvteam)
    val tvTeam2: TextView = itemView.findViewById(R.id.tvteam2)
    val tvteam1Score: TextView = itemView.findViewById(R.id.tvteam1Score)
    val tvteam1Overs: TextView = itemView.findViewById(R.id.tvteam1Overs)
    val tvteam2Score: TextView = itemView.findViewById(R.id.tvteam2Score)
    val tvteam2Overs: TextView = itemView.findViewById(R.id.tvteam2Overs)
    val tvCurrentMatchToss: TextView = itemView.findViewById(R.id.tvCurrentMatchToss)
    var matchList: ArrayList<Matches> = ArrayList()
    var clickListener: RecyclerViewClickListener? = null
    /**
     * Corner radius for both flag images: 8 dp converted to pixels, so a screen with density 2.0
     * gets 16 px.
     */
    val borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, context.resources.displayMetrics).toInt()
    /**
     * The listener is stored before initView runs, because the click handler set there reads
     * clickListener each time a click happens.
     */
    override fun itemClickListenerCallBack(itemClickListener: RecyclerViewClickListener?) {
        super.itemClickListenerCallBack(itemClickListener)
        clickListener = itemClickListener
        initView()
    }

    override fun initView() {
        super.initView()
        // Reports the row view and its adapterPosition at click time, with null as the third
        // argument.
        itemView.setOnClickListener {
            clickListener!!.onItemClicked(itemView, adapterPosition, null)
        }


    }

    override fun initDataForRecyclerView(items: List<Any>) {
        super.initDataForRecyclerView(items)
        // The cast keeps the same list object rather than copying it. currentItemPosition indexes
        // into it, so this must run before any bind.
        matchList = items as ArrayList<Matches>
    }

    @SuppressLint("SetTextI18n")
    override fun currentItemPosition(position: Int) {
        super.currentItemPosition(position)
        val matchItem = matchList[position]
        // The venue line joins matchSeq, stadiumName and stadiumCity from the first allStatic
        // entry, and any non-blank status goes into the toss view.
        if (matchItem.allStatic?.isNotEmpty() == true) {
            val static = matchItem.allStatic!![0]
            tvCurrentMatchInfo.text = "${static.matchSeq}, ${static.stadiumName},  ${static.stadiumCity}".trim()
            if (!TextUtils.isEmpty(static.status)) {
                tvCurrentMatchToss.text = static.status!!.trim()
            }
        }
        // Runs after the status step, so when matchStatus is 0 the formatted start time replaces
        // any status text.
        if (matchItem.allStatic?.firstOrNull()?.matchStatus == 0) {
            tvCurrentMatchToss.text = RequiredFunctions.stringtoDate(
                    matchItem.allStatic!![0].startTime)
        }
        // Index 0 feeds the team 1 views and index 1 the team 2 views. With fewer than two
        // entries, the else branch takes names and flags from allStatic instead.
        if (matchItem.score != null && matchItem.score!!.size > 1) {
            tvCurrentMatch.text = "${RequiredFunctions.getTeamName(matchItem.score!![0].team)} vs ${RequiredFunctions.getTeamName(matchItem.score!![1].team).trim()}"

            // Names pass through RequiredFunctions.getTeamName and are trimmed before display.
            tvTeam1.text = RequiredFunctions.getTeamName(matchItem.score!![0].team).trim()
            tvTeam2.text = RequiredFunctions.getTeamName(matchItem.score!![1].team).trim()
            if (matchItem.score!![0].score.isNotEmpty()) {
                // Two innings joined by "&": show both totals and hide the overs
                if (matchItem.score!![0].score.split("&").size > 1) {
                    // Each innings keeps only the text before its parenthesis, so "150 (50) &
                    // 200/3 (40)" shows as "150 & 200/3".
                    var part1 = matchItem.score!![0].score.split("&")[0]
                    var part2 = matchItem.score!![0].score.split("&")[1]
                    tvteam1Score.text = "${part1.substringBefore('(').trim()} & ${part2.substringBefore('(').trim()}"
                    // Overs are hidden here; the other branch shows them again for a reused view.
                    tvteam1Overs.visibility = View.GONE
                } else {
                    // Overs are inside the parentheses, the total is before them
                    tvteam1Overs.visibility = View.VISIBLE
                    // Takes the text between the first "(" and the last character, so "245/6
                    // (45.2)" gives overs "45.2".
                    tvteam1Overs.text = matchItem.score!![0].score.substring(matchItem.score!![0].score.indexOf('(') + 1, matchItem.score!![0].score.length - 1).trim()
                    if (matchItem.score!![0].score.contains("(")) {
                        // From the same example, the total shown is "245/6". Without a "(" this
                        // assignment is skipped.
                        tvteam1Score.text = matchItem.score!![0].score.substring(0, matchItem.score!![0].score.indexOf('(')).trim()
                    }

                }
            }

            // Same parsing as for team 1, applied to the second score entry and the team 2 views.
            if (matchItem.score!![1].score.isNotEmpty()) {
                if (matchItem.score!![1].score.split("&").size > 1) {
                    var part1 = matchItem.score!![1].score.split("&")[0]
                    var part2 = matchItem.score!![1].score.split("&")[1]
                    tvteam2Score.text = "${part1.substringBefore('(').trim()} & ${part2.substringBefore('(').trim()}"
                    tvteam2Overs.visibility = View.GONE
                } else {
                    tvteam2Overs.visibility = View.VISIBLE
                    tvteam2Overs.text = matchItem.score!![1].score.substring(matchItem.score!![1].score.indexOf('(') + 1, matchItem.score!![1].score.length - 1).trim()
                    if (matchItem.score!![1].score.contains("(")) {
                        tvteam2Score.text = matchItem.score!![1].score.substring(0, matchItem.score!![1].score.indexOf('(')).trim()
                    }
                }
            }
            // The flag address is FLAG_BASE_URL, then the team id, then ".png". The placeholder
            // shows until the image arrives.
            Glide.with(context)
                    .load(Constants.SCORE_SOCKET.FLAG_BASE_URL + matchItem.score!![0].teamId + ".png")
                    .placeholder(R.drawable.ic_flag_placeholder)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(borderWidth)))
                    .into(ivteam1)
            Glide.with(context)
                    .load(Constants.SCORE_SOCKET.FLAG_BASE_URL + matchItem.score!![1].teamId + ".png")
                    .placeholder(R.drawable.ic_flag_placeholder)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(borderWidth)))
                    .into(ivteam2)
        } else {
            // In this branch only the title, team names and flags are set, using team1, team2,
            // teamId1 and teamId2 from the first allStatic entry.
            val static = matchItem.allStatic!![0]
            tvCurrentMatch.text = "${RequiredFunctions.getTeamName(static.team1)} vs ${RequiredFunctions.getTeamName(static.team2).trim()}"
            tvTeam1.text = RequiredFunctions.getTeamName(static.team1).trim()
            tvTeam2.text = RequiredFunctions.getTeamName(static.team2).trim()
            Glide.with(context)
                    .load(Constants.SCORE_SOCKET.FLAG_BASE_URL + static.teamId1 + ".png")
                    .placeholder(R.drawable.ic_flag_placeholder)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(borderWidth)))
                    .into(ivteam1)
            Glide.with(context)
                    .load(Constants.SCORE_SOCKET.FLAG_BASE_URL + static.teamId2 + ".png")
                    .placeholder(R.drawable.ic_flag_placeholder)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(borderWidth)))
                    .into(ivteam2)
        }
    }

}
