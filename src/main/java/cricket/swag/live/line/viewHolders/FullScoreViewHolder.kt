/*
 * Shows one innings of a full scorecard as a card that toggles between a small summary and a large
 * detail view. The adapter stores the innings list with initDataForRecyclerView, then
 * currentItemPosition fills the header, extras, total, fall of wickets and yet-to-bat text. It
 * also nests two RecyclerViews for batsmen and bowlers, each with its own GenericAdapter and row
 * holder. Taps on the small layout or the top bar swap the two layouts and log an analytics event
 * keyed by adapter position.
 */
package cricket.swag.live.line.viewHolders

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cricket.swag.live.line.R
import cricket.swag.live.line.adapters.GenericAdapter
import cricket.swag.live.line.models.InningsItem
import cricket.swag.live.line.utility.AppController
import cricket.swag.live.line.utility.HatkeAnalyticsConstants

class FullScoreViewHolder(itemView: View, context: Context) : BaseViewHolder(itemView, context) {
    val tvIningsName = itemView.findViewById<TextView>(R.id.tvFullScoreIningsName)
    val tvIningsRunWOvrs = itemView.findViewById<TextView>(R.id.tvFullScoreRunWOvers)
    val rvBat = itemView.findViewById<RecyclerView>(R.id.rvFullScoreBat)
    val extrasTot = itemView.findViewById<TextView>(R.id.tvFullScoreExtra)
    val extrasDetail = itemView.findViewById<TextView>(R.id.tvFullScoreExtraDetail)
    val tot = itemView.findViewById<TextView>(R.id.tvFullScoreTotal)
    val totDetail = itemView.findViewById<TextView>(R.id.tvFullScoreTotalDetail)
    val rvBall = itemView.findViewById<RecyclerView>(R.id.rvFullScoreBall)
    val tvYetToBat = itemView.findViewById<TextView>(R.id.tvFullScoreYetToBat)
    val tvFow = itemView.findViewById<TextView>(R.id.tvFullScoreFow)

    val tvNameSmall = itemView.findViewById<TextView>(R.id.tvFullScoreIningsNameSmall)
    val tvScoreSmall = itemView.findViewById<TextView>(R.id.tvFullScoreRunWOversSmall)
    val clSmall = itemView.findViewById<ConstraintLayout>(R.id.clFullScoreSmall)
    val clLarge = itemView.findViewById<ConstraintLayout>(R.id.clFullScoreLarge)
    val viewLarge = itemView.findViewById<View>(R.id.viewFullScoreTopBar)
    val groupYetToBat = itemView.findViewById<Group>(R.id.groupFullScoreYetToBat)

    /**
     * This starts empty and is replaced by initDataForRecyclerView. The click handlers index it
     * with adapterPosition, so they rely on the adapter having supplied the list first.
     */
    var iningsList: ArrayList<InningsItem> = ArrayList()
    var appController = AppController.getInstance()

    /**
     * Visibility is toggled directly on the views and is not reset in currentItemPosition, so a
     * recycled holder keeps whichever layout was last shown.
     */
    init {
        clSmall.setOnClickListener {
            clLarge.visibility = View.VISIBLE
            clSmall.visibility = View.GONE
            // The event string is the event name, the position, "~" and the first header's mid
            // (empty when the innings has no header).
            appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.SCORECARD_OPENINNINGS+adapterPosition+"~"+iningsList[adapterPosition].headers?.firstOrNull()?.mid.orEmpty())
        }
        viewLarge.setOnClickListener {
            clLarge.visibility = View.GONE
            clSmall.visibility = View.VISIBLE
            appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.SCORECARD_CLOSEINNINGS+adapterPosition+"~"+iningsList[adapterPosition].headers?.firstOrNull()?.mid.orEmpty())
        }
    }

    override fun initDataForRecyclerView(items: List<Any>) {
        super.initDataForRecyclerView(items)
        iningsList = items as ArrayList<InningsItem>
    }

    override fun currentItemPosition(position: Int) {
        super.currentItemPosition(position)
        val inningsData = iningsList[position]

        //HEADER
        val header = inningsData.headers
        // Only the first header entry is used, and it fills both the large and small layouts. When
        // the list is null or empty, those four views keep their current text.
        if (header!=null && header.size>0) {
            tvIningsName.text=header[0].innName
            tvIningsRunWOvrs.text=header[0].score
            tvNameSmall.text=header[0].innName
            tvScoreSmall.text=header[0].score
        }

        //BAT
        val rvBatList = inningsData.allBatsman
        // A new layout manager and adapter are created on every bind. The row layout and the
        // holder's canonical class name are passed so GenericAdapter can build
        // FullScoreBatViewHolder rows.
        if (rvBatList != null) {
            rvBat.setHasFixedSize(true)
            rvBat.layoutManager = LinearLayoutManager(rvBat.context!!)
            rvBat.adapter = GenericAdapter(rvBatList, rvBat.context!!, R.layout.item_batsman_full_score, FullScoreBatViewHolder::class.java.canonicalName!!, null)
        }

        //EXTRAS
        val extras = inningsData.extras
        // The extras list is positional: index 0 is the extras total and index 1 is its breakdown.
        // Missing indexes leave their views unchanged.
        if (extras!=null) {
            if (extras.size>0) {
                extrasTot.text = extras[0]
            }
            if (extras.size>1) {
                extrasDetail.text = extras[1]
            }
        }

        //TOTAL
        val total = inningsData.total
        // Total uses the same layout: index 0 for the total and index 1 for its detail.
        if (total!=null) {
            if (total.size>0) {
                tot.text = total[0]
            }
            if (total.size>1) {
                totDetail.text = total[1]
            }
        }

        //BALL
        val rvBallList = inningsData.allBowler
        // Mirrors the batting setup, but with the bowler row layout and FullScoreBallViewHolder.
        if (rvBallList != null) {
            rvBall.setHasFixedSize(true)
            rvBall.layoutManager = LinearLayoutManager(rvBall.context!!)
            rvBall.adapter = GenericAdapter(rvBallList, rvBall.context!!, R.layout.item_bowler_full_score, FullScoreBallViewHolder::class.java.canonicalName!!, null)
        }

        //FOW
        tvFow.text = inningsData.fow

        //Yet To Bat
        var yetToBatText = ""
        val didNotBat = inningsData.didNotBat
        // An empty or null list hides the whole yet-to-bat group; a list shows it again, so a
        // holder rebound to a different innings follows that innings.
        if (didNotBat!=null && didNotBat.size>0) {
            // Each name is followed by a newline, so ["A","B"] becomes "A\nB\n", including a
            // trailing line break.
            for (i in didNotBat) {
                yetToBatText += i+"\n"
            }
            tvYetToBat.text=yetToBatText
            groupYetToBat.visibility = View.VISIBLE
        } else
            groupYetToBat.visibility = View.GONE
    }
}
