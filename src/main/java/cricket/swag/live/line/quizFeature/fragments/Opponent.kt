/*
 * Shows the opponent screen of the quiz flow: it inflates fragment_opponent, loads a profile image
 * from TESTING_URI into the circular image view, and hands control back to the host activity when
 * the start button is tapped. A placeholder drawable shows until the image arrives. Views are
 * found in onViewCreated because requireView() only returns the view after onCreateView has
 * returned.
 */
package cricket.swag.live.line.quizFeature.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide

import cricket.swag.live.line.R
import cricket.swag.live.line.quizFeature.RootActivity

import de.hdodenhof.circleimageview.CircleImageView

class Opponent : Fragment() {
    val TESTING_URI = "https://robohash.org/2?set=set2"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_opponent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Glide.with(context!!)
            .load(
                TESTING_URI
            )
            .placeholder(R.drawable.ic_flag_placeholder)
            .into(requireView().findViewById<CircleImageView>(R.id.opponentProfilePicture))

        val changeStartScreen = requireView().findViewById<Button>(R.id.startMatchButton)
        changeStartScreen.setOnClickListener(object : View.OnClickListener {
            // The cast assumes the host is RootActivity; any other host throws ClassCastException
            // here.
            override fun onClick(p0: View?) {
                (context as RootActivity).onIterationRecieved()
            }
        })
    }
}
