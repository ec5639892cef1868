/*
 * Binds one cricket match row in a RecyclerView: it fills team names, venue, toss or status text,
 * a live badge, each side's runs and overs, and two flag images. The list must come in through
 * initDataForRecyclerView, and the click listener through itemClickListenerCallBack, before
 * currentItemPosition binds a position. The bind step prefers the score entries and parses their
 * text for runs and overs. When fewer than two score entries exist, it falls back to the team
 * names and ids in the match's first static info record.
 */
package cricket.swag.live.line.viewHolders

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

class HomeMatchViewHolderLive(itemView: View, val context: Context) : BaseViewHolder(itemView,context){
    val tvCurrentMatch: TextView
    var clickListener: RecyclerViewClickListener? = null
    var matchList: ArrayList<Matches> = ArrayList()
    val tvCurrentMatchInfo: TextView
    val tvCurrentMatchToss: TextView
    val tvCurrentMatchChat: TextView
    val tvCurrentMatchLive: TextView
    val ivteam1: ImageView
    val tvteam1Score: TextView
    val tvteam1Overs: TextView
    val ivteam2: ImageView
    val tvteam2Score: TextView
    val tvteam2Overs: TextView
    val tvTeam1: TextView
    val tvTeam2: TextView
    /**
     * Converts 8 dp to whole pixels for the current screen density, for example 16 px at density
     * 2.0. It is the corner radius for both flag images.
     */
    val borderWidth = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        8f,
        context.resources.displayMetrics
    ).toInt()

    init {
        tvCurrentMatch = itemView.findViewById(R.id.tvCurrentMatch)
        tvCurrentMatchInfo = itemView.findViewById(R.id.tvCurrentMatchInfo)
        tvCurrentMatchChat = itemView.findViewById(R.id.tvCurrentMatchChat)
        tvCurrentMatchLive = itemView.findViewById(R.id.tvCurrentMatchLive)
        ivteam1 = itemView.findViewById(R.id.ivteam1)
        tvteam1Score = itemView.findViewById(R.id.tvteam1Score)
        tvteam1Overs = itemView.findViewById(R.id.tvteam1Overs)
        ivteam2 = itemView.findViewById(R.id.ivteam2)
        tvteam2Score = itemView.findViewById(R.id.tvteam2Score)
        tvteam2Overs = itemView.findViewById(R.id.tvteam2Overs)
        tvCurrentMatchToss = itemView.findViewById(R.id.tvCurrentMatchToss)
        tvTeam1 = itemView.findViewById(R.id.tvteam)
        tvTeam2 = itemView.findViewById(R.id.tvteam2)
    }
    /**
     * Attaches the row click after super.initView(). It reports adapterPosition with no payload.
     */
    override fun initView() {
        super.initView()
        itemView.setOnClickListener {
            // Needs clickListener to be set first, so a tap that comes before
            // itemClickListenerCallBack would throw on the non-null assertion.
            clickListener!!.onItemClicked(itemView, adapterPosition, null)
        }
    }

    override fun itemClickListenerCallBack(clickListener: RecyclerViewClickListener?) {
        super.itemClickListenerCallBack(clickListener)
        this.clickListener = clickListener
        // initView runs only here, so the row click is bound only once a listener has been
        // supplied.
        initView()
    }

    override fun initDataForRecyclerView(items: List<Any>) {
        super.initDataForRecyclerView(items)
        // The cast does not copy, so this holder reads the same list instance it was given, and
        // that list must hold Matches.
        matchList = items as ArrayList<Matches>
    }

    override fun currentItemPosition(pos: Int) {
        super.currentItemPosition(pos)
        val match=matchList[pos]
        // Info
        match.allStatic?.let {
            if(it.isNotEmpty()) {
                val info=it[0]
                // Produces "<matchSeq>, <stadiumName>,  <stadiumCity>". The trim removes only
                // leading and trailing spaces of the venue part.
                tvCurrentMatchInfo.text=("${info.matchSeq}, ${("${info.stadiumName},  ${info.stadiumCity}").trim()}")
                // An empty or null status leaves whatever toss text the view already shows.
                if(!TextUtils.isEmpty(info.status)){
                    tvCurrentMatchToss.text = info.status!!.trim()
                }
                // A matchStatus of exactly 1 shows the live badge. Any other value hides it and
                // frees its space.
                if(it[0].matchStatus==1){
                    tvCurrentMatchLive.visibility=View.VISIBLE
                } else{
                    tvCurrentMatchLive.visibility = View.GONE
                }
            }
        }

        // Set again on every bind so the reported position is the one currently shown.
        tvCurrentMatchChat.setOnClickListener {
            clickListener!!.onItemClicked(tvCurrentMatchChat, pos, null)
        }

        // Score: runs before '(' and overs inside it; innings are separated by '&'
        if (null != match.score && match.score!!.size > 1) {
            tvCurrentMatch.text = "${RequiredFunctions.getTeamName(match.score!![0].team)} vs ${RequiredFunctions.getTeamName(match.score!![1].team).trim()}"

            // For a two-innings string only the first two '&' parts are used. "250/8 (50.0) &
            // 120/3 (30.0)" shows "250/8 & 120/3", and the overs view is not updated.
            if (match.score!![0].score.split("&").size > 1) {
                val str1 = match.score!![0].score.split("&")[0]
                val str2 = match.score!![0].score.split("&")[1]
                tvteam1Score.text = "${str1.substringBefore('(').trim()} & ${str2.substringBefore('(').trim()}"
            } else if (match.score!![0].score.isNotEmpty()) {
                // For "145/6 (20.0)" the '(' is at index 6, so characters 7 to 10 give "20.0".
                // This assumes the string ends with ')'.
                tvteam1Overs.text = match.score!![0].score.substring(
                    match.score!![0].score.indexOf('(') + 1,
                    match.score!![0].score.length - 1
                ).trim()
                // Using the same example, the text before index 6 trims to "145/6".
                if (match.score!![0].score.contains("(")) {
                    tvteam1Score.text = match.score!![0].score.substring(
                        0,
                        match.score!![0].score.indexOf('(')
                    ).trim()
                }
            }

            // The second side is parsed the same way as the first. An empty score string leaves
            // both of its views unchanged.
            if (match.score!![1].score.isNotEmpty()) {
                if (match.score!![1].score.split("&").size > 1) {
                    val str1 = match.score!![1].score.split("&")[0]
                    val str2 = match.score!![1].score.split("&")[1]
                    tvteam2Score.text = "${str1.substringBefore('(').trim()} & ${str2.substringBefore('(').trim()}"
                } else {
                    tvteam2Overs.text = match.score!![1].score.substring(
                        match.score!![1].score.indexOf('(') + 1,
                        match.score!![1].score.length - 1
                    ).trim()
                    if (match.score!![1].score.contains("(")) {
                        tvteam2Score.text = match.score!![1].score.substring(
                            0,
                            match.score!![1].score.indexOf('(')
                        ).trim()
                    }
                }
            }

            tvTeam1.text = RequiredFunctions.getTeamName(match.score!![0].team).trim()
            tvTeam2.text = RequiredFunctions.getTeamName(match.score!![1].team).trim()



          // The flag URL is the base URL plus the team id plus ".png". The placeholder shows while
          // the image loads.
          Glide.with(context)
              .load("${Constants.SCORE_SOCKET.FLAG_BASE_URL}${match.score!![0].teamId}.png")
              .placeholder(R.drawable.ic_flag_placeholder)
              .apply(RequestOptions.bitmapTransform(RoundedCorners(borderWidth)))
              .into(ivteam1)
            Glide.with(context)
                .load("${Constants.SCORE_SOCKET.FLAG_BASE_URL}${match.score!![1].teamId}.png")
                .placeholder(R.drawable.ic_flag_placeholder)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(borderWidth)))
                .into(ivteam2)
        } else {
            // Needs allStatic to be non-null with at least one record. Otherwise the non-null
            // assertion or the index throws.
            val info=match.allStatic!![0]
            tvCurrentMatch.text = "${RequiredFunctions.getTeamName(info.team1)} vs ${RequiredFunctions.getTeamName(info.team2).trim()}"
            tvTeam1.text = RequiredFunctions.getTeamName(info.team1).trim()
            tvTeam2.text = RequiredFunctions.getTeamName(info.team2).trim()

            // Same flag loading as the score branch, but the ids come from teamId1 and teamId2 of
            // the static record.
            Glide.with(context)
                .load("${Constants.SCORE_SOCKET.FLAG_BASE_URL}${info.teamId1}.png")
                .placeholder(R.drawable.ic_flag_placeholder)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(borderWidth)))
                .into(ivteam1)
            Glide.with(context)
                .load("${Constants.SCORE_SOCKET.FLAG_BASE_URL}${info.teamId2}.png")
                .placeholder(R.drawable.ic_flag_placeholder)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(borderWidth)))
                .into(ivteam2)

        }
    }
}
