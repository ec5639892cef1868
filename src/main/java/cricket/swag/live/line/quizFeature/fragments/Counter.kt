/*
 * Shows a whole-second countdown for MAX_TIMER_FRAG milliseconds, then tells the hosting
 * RootActivity to advance. onCreateView starts the timer, each tick rewrites the text view, and
 * onDestroyView cancels it.
 */
package cricket.swag.live.line.quizFeature.fragments

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import cricket.swag.live.line.R
import cricket.swag.live.line.quizFeature.RootActivity
import cricket.swag.live.line.quizFeature.fConstants

class Counter : Fragment() {

    val threeSecondTimer: CountDownTimer = object : CountDownTimer(fConstants.essentials.MAX_TIMER_FRAG,fConstants.essentials.MAX_TIMER_FRAG_REFRESH){
        override fun onFinish() {
            // Requires a RootActivity host; a null context skips the signal.
            context?.let { (it as RootActivity).onIterationRecieved()  }

        }

        override fun onTick(milliSecondsLeft: Long) {
            // onDestroyView cancels this timer, so no tick lands after detach or view destruction.
            activity!!.runOnUiThread {
                (view!!.findViewById(R.id.treeSecondTextView) as TextView).text = (milliSecondsLeft/1000+1).toString()
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_counter, container, false)

        activity?.runOnUiThread {
            threeSecondTimer.start()
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        threeSecondTimer.cancel()
    }

}
