/*
 * Shows a bottom sheet with the points table of one series, fetched by series id through
 * FixturesDataProvider. getInstance stores the id in the fragment arguments, and onViewCreated
 * reads it there before it starts the request. The sheet opens fully expanded and shows a progress
 * card until a reply arrives. On success, initView fills the list with the teams of the result's
 * group.
 */
package cricket.swag.live.line.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import cricket.swag.live.line.R
import cricket.swag.live.line.adapters.PointsTableAdapter
import cricket.swag.live.line.dataProviders.FixturesDataProvider
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.FixtureSeriesPointsInfo
import cricket.swag.live.line.utility.PreferenceStorage

class PointsTableBottomSheet : BottomSheetDialogFragment() {
    private var fragmentView: View? = null
    lateinit var sharedPref : PreferenceStorage

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_points_table, container)
        // Open the sheet fully expanded once it is shown
        dialog!!.setOnShowListener {
            // The listener runs once the dialog is shown, when its design_bottom_sheet container
            // exists; setting STATE_EXPANDED there skips the collapsed peek height.
            val d = it as BottomSheetDialog
            val bottomSheet = d.findViewById<View>(R.id.design_bottom_sheet)
            val behave = BottomSheetBehavior.from(bottomSheet!!)
            behave.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The card stays visible until one of the two callbacks hides it.
        requireView().findViewById<CardView>(R.id.rlProgressBar).visibility = View.VISIBLE

        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setStyle(STYLE_NO_FRAME, android.R.style.Theme);

        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }

        // Both callbacks return at once when the sheet was closed before the reply, as it is no
        // longer added and its view is gone then.
        FixturesDataProvider().getPointsTable(requireArguments().getString("series_id")!!, object : ResponseCallback<FixtureSeriesPointsInfo>{
            override fun onSuccess(result: FixtureSeriesPointsInfo) {
                if (!isAdded) return
                initView(result)
                requireView().findViewById<CardView>(R.id.rlProgressBar).visibility = View.GONE
            }

            override fun onError(throwable: Throwable) {
                if (!isAdded) return
                if(requireView().findViewById<CardView>(R.id.rlProgressBar) != null){
                    requireView().findViewById<CardView>(R.id.rlProgressBar).visibility = View.GONE
                }
            }

        })
    }

    companion object {
        /**
         * Build the sheet this way: onViewCreated reads series_id through requireArguments with a
         * non-null assertion, which throws for a sheet that has no arguments or no id.
         */
        fun getInstance(seriesId: String): PointsTableBottomSheet {
            return PointsTableBottomSheet().apply { arguments = Bundle().apply { putString("series_id", seriesId) } }
        }
    }

    /**
     * Called from onSuccess only after the isAdded check, so the fragment is attached when this
     * runs; the adapter receives result.group.teams, and a vertical LinearLayoutManager lays the
     * rows out in list order.
     */
    fun initView(result: FixtureSeriesPointsInfo){
        if(context != null){
            sharedPref = PreferenceStorage(context!!)
        }
        val adapter = PointsTableAdapter(context!!, result.group.teams)
        val rvPoints = requireView().findViewById<RecyclerView>(R.id.rvPoints)
        rvPoints.adapter = adapter
        rvPoints.layoutManager = LinearLayoutManager(rvPoints.context)
    }

}
