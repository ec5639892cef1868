/*
 * Shows a match's full scoreboard as a list of innings plus a status line, fed by live events
 * rather than a direct request. onViewCreated first builds the adapter over inningsList, then
 * subscribes to LiveBus for Matches events under TAG. Each event that has scoreboard data passes
 * its first entry to updateUI, which cleans the text and pushes the innings and status to the
 * screen on the UI thread. The order in onViewCreated matters because updateUI uses the lateinit
 * inningsAdapter.
 */
package cricket.swag.live.line.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.galnelio.can.livebus.core.LiveBus

import cricket.swag.live.line.R
import cricket.swag.live.line.adapters.GenericAdapter
import cricket.swag.live.line.models.FullScoreResponse
import cricket.swag.live.line.models.InningsItem
import cricket.swag.live.line.models.Matches
import cricket.swag.live.line.utility.Constants
import cricket.swag.live.line.viewHolders.FullScoreViewHolder

class FullScoreFragment : Fragment() {

    val TAG = "FullScoreFragment"
    var inningsList: ArrayList<InningsItem> = arrayListOf()
    lateinit var inningsAdapter: GenericAdapter

    companion object {
        /**
         * Creates the fragment with the match id stored in its arguments bundle under the match-id
         * key.
         */
        fun getInstance(matchId: Int): FullScoreFragment {
            val fragment = FullScoreFragment()
            val bundle = Bundle()
            bundle.putInt(Constants.INTENT_PARAMS.INTENT_PARAM_MATCH_ID, matchId)
            fragment.arguments = bundle
            return fragment
        }
    }

    fun updateUI(response: FullScoreResponse) {
        var gson = Gson()
        var jsonString = gson.toJson(response)
        // Turn escaped non-breaking space entities into plain spaces
        jsonString = jsonString.replace("\\u0026nbsp;", " ")
        val responseObject = gson.fromJson(jsonString, FullScoreResponse::class.java)
        // Gson builds List fields as ArrayList, so the cast holds for the freshly parsed object;
        // the field is replaced, not mutated.
        inningsList = responseObject.allInnings as ArrayList<InningsItem>

        // If the fragment is detached, activity is null and the screen is not updated, though
        // inningsList has already changed.
        activity?.runOnUiThread {
            inningsAdapter.refreshRecyclerView(inningsList)
            // requireView throws if the view has been destroyed by the time this runs.
            requireView().findViewById<TextView>(R.id.tvFullScoreStatus).text = responseObject.status
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_full_score, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prepareRv()
        // Observing with the fragment as lifecycle owner ties delivery to the fragment's
        // lifecycle.
        LiveBus.getInstance().subscribeLiveEvent(TAG, Matches::class.java).observe(this, Observer {
            // Null events and events with a null or empty scoreboard are ignored.
            if (it != null && !it.completeScoreBoard.isNullOrEmpty())
                // Only the first scoreboard entry is shown.
                updateUI(it.completeScoreBoard!![0])
        })
    }

    private fun prepareRv() {
        // No click listener is given, and the view holder class is passed by its canonical name;
        // requireView means this must run after the layout is inflated.
        inningsAdapter =
            GenericAdapter(inningsList, context!!, R.layout.item_full_score, FullScoreViewHolder::class.java.canonicalName!!, null)
        requireView().findViewById<RecyclerView>(R.id.rvFullScore).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = inningsAdapter
        }
    }
}
