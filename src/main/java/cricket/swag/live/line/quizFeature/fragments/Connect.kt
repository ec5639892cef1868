/*
 * Shows a four-column grid of generated avatars while a countdown fills a progress bar, then tells
 * the hosting RootActivity to move on. onCreateView starts the timer and attaches the grid
 * adapter. The timer then ticks every PROGRESS_BAR_REFRESH_RATE until MAX_PLAYER_SEARCH_TIMEOUT
 * ends.
 */
package cricket.swag.live.line.quizFeature.fragments

import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cricket.swag.live.line.R
import cricket.swag.live.line.quizFeature.RootActivity
import cricket.swag.live.line.quizFeature.adapter.ConnectScreenAdapter
import cricket.swag.live.line.quizFeature.fConstants

class Connect : Fragment() {

    /**
     * Created with the fragment and started only from onCreateView.
     */
    val PROGRESS_BAR_TIMER: CountDownTimer = object : CountDownTimer(fConstants.essentials.MAX_PLAYER_SEARCH_TIMEOUT , fConstants.essentials.PROGRESS_BAR_REFRESH_RATE)  {
        override fun onTick(remainingMilliSeconds: Long) {
            //update progress bar here
            activity?.runOnUiThread {
                val pb = view!!.findViewById<ProgressBar>(R.id.match_progress_bar)
                // Adds a fixed 2 per tick, not a share of the time left, so the bar only fills by
                // the end if the timeout divided by the refresh rate, times 2, reaches the bar's
                // maximum.
                pb.progress = pb.progress+2
            }

        }

        override fun onFinish() {
            Log.e(fConstants.essentials.TIMER_CHECK_TAG,"Search Progress Bar")
            // The cast requires the host activity to be RootActivity; if the fragment is detached,
            // context is null and nothing is signalled.
            context?.let { (it as RootActivity).onIterationRecieved()  }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_connect, container, false)

        // Runs the timer start and grid setup as a posted task on the UI thread.
        activity?.runOnUiThread {

            PROGRESS_BAR_TIMER.start()
            (rootView.findViewById(R.id.randomUserRecyclerView) as RecyclerView).layoutManager =
                GridLayoutManager(context, 4)
            (rootView.findViewById(R.id.randomUserRecyclerView) as RecyclerView).adapter =
                ConnectScreenAdapter(context!!)

        }

        return rootView
    }


}
