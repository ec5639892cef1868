/*
 * Walks the user through two referral shares, then lets them submit a mobile number to claim an
 * offer, inside a bottom sheet. Each share button opens the share intent and starts a 6.5-second
 * countdown, and that countdown's onFinish marks the step complete. The second share is ignored
 * until the first step is complete. The claim button reads both completion flags to show either
 * the claim form or an error panel. Submitting a number records the claim through
 * UserDetailProvider, and on success it sends two tracking events and shows the success panel.
 */
package cricket.swag.live.line.fragments

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import cricket.swag.live.line.R
import cricket.swag.live.line.dataProviders.UserDetailProvider
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.GenericResponse
import cricket.swag.live.line.models.HatkeEventsItem
import cricket.swag.live.line.models.HatkeProperties
import cricket.swag.live.line.quizFeature.fConstants
import cricket.swag.live.line.utility.ActivityLoader
import cricket.swag.live.line.utility.AppController
import cricket.swag.live.line.utility.PreferenceStorage
import cricket.swag.live.line.utility.RequiredFunctions

import kotlinx.android.synthetic.main.fragment_paytm.*
import kotlinx.android.synthetic.main.fragment_paytm.view.*

class PaytmFragment : BottomSheetDialogFragment() {

    lateinit var appController: AppController
    lateinit var sharedPref: PreferenceStorage
    // Set only by FIRST_TIMER.onFinish. It gates the second share button and, together with
    // isSecondComplete, whether the claim form is shown.
    var isFirstComplete: Boolean = false
    // Set only by SECOND_TIMER.onFinish.
    var isSecondComplete: Boolean = false
    val TAG = "PaytmFragment"

    companion object {
        fun getInstance() : PaytmFragment {
            return PaytmFragment()
        }
    }

    // Counts 6500 ms in 1000 ms ticks, but onTick is empty, so only reaching the end has an
    // effect.
    val FIRST_TIMER = object : CountDownTimer(6500, 1000) {

        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            Log.e(fConstants.essentials.TIMER_CHECK_TAG, "FIRST_TIMER")
            // Recolours the second card and ticks the first check mark, showing that the second
            // step is now open.
            cardTwo?.setCardBackgroundColor(Color.parseColor("#f1f4ff"))
            tvCheckOne.setBackgroundResource(R.drawable.ic_check_selected)
            tvlvlone.setTextColor(Color.BLACK)
            tvlvltwo.setTextColor(Color.BLACK)
            isFirstComplete = true
        }

    }

    val SECOND_TIMER = object : CountDownTimer(6500, 1000) {

        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            Log.e(fConstants.essentials.TIMER_CHECK_TAG, "SECOND_TIMER")
            // Ticks the second check mark, after which the claim button shows the claim form.
            tvCheckTwo.setBackgroundResource(R.drawable.ic_check_selected)
            isSecondComplete = true
        }

    }

    // Coming back before a share timer has finished cancels that step
    override fun onResume() {
        super.onResume()
        SECOND_TIMER.cancel()
        FIRST_TIMER.cancel()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_paytm, container)
        // The show listener finds the sheet's internal design_bottom_sheet view and forces it
        // fully expanded rather than leaving it at its partial height.
        dialog!!.setOnShowListener { dialog: DialogInterface ->
            val bottomSheetDialog = dialog as BottomSheetDialog
            val bottomSheetInternal =
                bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)
            val behavior = BottomSheetBehavior.from(bottomSheetInternal!!)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        appController = AppController.getInstance()
        sharedPref = PreferenceStorage(context!!)
        // The referral flag is reset each time the view is built, and either share click sets it
        // to true again.
        sharedPref.setReferralSent(false)
        MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000")
        val adRequest = AdRequest.Builder().addTestDevice("CA21F3C5045B98BFC9ED18AF689EEFCF").build()
        // Loads the banner into smartBanner with the request built just above.
        view.smartBanner.loadAd(adRequest)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme)

        ivShareOne.setOnClickListener {
            RequiredFunctions.shareReferralIntent(context!!)

            FIRST_TIMER.start()
            sharedPref.setReferralSent(true)
        }

        ivShareTwo.setOnClickListener {
            // Taps on the second share button do nothing until the first timer has finished.
            if (isFirstComplete) {
                RequiredFunctions.shareReferralIntent(context!!)

                SECOND_TIMER.start()
                sharedPref.setReferralSent(true)
            }
        }

        tvClaim.setOnClickListener {
            // rlPop holds every outcome panel. tvOk hides it again together with the error panel,
            // and tvOkSucc closes the whole sheet.
            rlPop.visibility = View.VISIBLE

            if (isFirstComplete && isSecondComplete) {
                rlClaim.visibility = View.VISIBLE
            } else {
                rlErrorMessage.visibility = View.VISIBLE
            }

        }

        tvOk.setOnClickListener {
            rlPop.visibility = View.GONE
            rlErrorMessage.visibility = View.GONE
        }

        tvOkSucc.setOnClickListener {
            dismiss()
            // After a successful claim, the sheet is dismissed and the home activity is reloaded.
            ActivityLoader.reloadHomeActivity(context!!)
        }

        ivBack.setOnClickListener {
            dismiss()
        }

        tvPaytm.setOnClickListener {
            // Only the length is tested, and the second condition covers the first. A 10-character
            // entry passes, while 9 characters shows the toast.
            if (etDialogEnterNumber.text.toString().length > 0 && etDialogEnterNumber.text.toString().length >= 10) {
                // This is seconds since the epoch, truncated to Int.
                val unixTimeStamp = (System.currentTimeMillis() / 1000).toInt()
                val packageInfo =
                    AppController.getContext()!!.packageManager.getPackageInfo(
                        AppController.getContext()!!.packageName,
                        0
                    )
                val version = packageInfo.versionName

                // The entered number is sent with the type "mobile_number", and identical
                // properties go into both events.
                val gratificationProperties = HatkeProperties(version, "", "", etDialogEnterNumber.text.toString(), "mobile_number")
                val gratificationEvent = HatkeEventsItem("PAYTM_GRATIFICATION", unixTimeStamp, gratificationProperties)

                // This timestamp is read separately from the first, so the two events can differ
                // by a second.
                val claimTimeStamp = (System.currentTimeMillis() / 1000).toInt()
                val claimProperties = HatkeProperties(version, "", "", etDialogEnterNumber.text.toString(), "mobile_number")
                val claimEvent = HatkeEventsItem("PAYTM_CLAIMED", claimTimeStamp, claimProperties)

                val list = ArrayList<HatkeEventsItem>()
                list.add(gratificationEvent)
                list.add(claimEvent)

                // The claim is keyed by the device's ANDROID_ID and the offer name "PAYTM".
                UserDetailProvider().updateClaimedOffer(
                    Settings.Secure.getString(
                        context!!.contentResolver, Settings.Secure.ANDROID_ID
                    ),
                    "PAYTM",
                    object : ResponseCallback<GenericResponse> {
                        override fun onSuccess(result: GenericResponse) {
                            // Both events are sent only after the server call succeeds, in the
                            // order gratification then claimed.
                            RequiredFunctions.sendHatkeEvent(AppController.getContext()!!, list)
                            // The response can arrive after the view has gone. In that case the
                            // events are still sent, but the panels and the claimed flag are
                            // skipped.
                            if (rlPop != null){
                                rlPop.visibility = View.VISIBLE
                                rlSuccessMessage.visibility = View.VISIBLE
                                rlClaim.visibility = View.GONE
                                sharedPref.setRefferalClaimed(true)
                            }
                        }

                        // On failure nothing changes on screen and the claimed flag stays unset,
                        // so the form remains open for another try.
                        override fun onError(throwable: Throwable) {
                        }

                    })
            } else {
                Toast.makeText(context!!, "Please enter a valid Mobile number", Toast.LENGTH_SHORT).show()
            }
        }

    }

}
