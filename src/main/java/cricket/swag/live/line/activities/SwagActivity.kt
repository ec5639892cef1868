/*
 * Shows the user's points and referral figures from stored user info and lets them redeem either
 * kind for a voucher. onCreate fills the header and enables each redeem button only above its
 * threshold. A tap calls getVoucherSites with type 0 (points) or 1 (referrals), which fetches the
 * sites into the shared map and list and then opens showBottomSheet. In the sheet, a grid click
 * sets selectedVoucher, and redeem sends the stored email, points, type and voucher id. If no
 * email is stored, the sheet asks for one first and then repeats the redeem click.
 */
package cricket.swag.live.line.activities

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import cricket.swag.live.line.R
import cricket.swag.live.line.adapters.RedeemVoucherListAdapter
import cricket.swag.live.line.dataProviders.RedeemDataProvider
import cricket.swag.live.line.listener.RecyclerViewClickListener
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.GenericResponse
import cricket.swag.live.line.models.RedeemVoucherSites
import cricket.swag.live.line.models.RedeemVoucherSitesDataObject
import cricket.swag.live.line.utility.AppController
import cricket.swag.live.line.utility.HatkeAnalyticsConstants
import cricket.swag.live.line.utility.PreferenceStorage
import cricket.swag.live.line.utility.RequiredFunctions
import cricket.swag.live.line.utility.SmartHashMap
import kotlinx.android.synthetic.main.activity_swag.*
import kotlinx.android.synthetic.main.swag_redeem_one.view.*

class SwagActivity : AppCompatActivity() {

    lateinit var appController: AppController
    lateinit var sharedPref: PreferenceStorage
    val TAG = "SwagActivity"
    lateinit var voucherListAdapter: RedeemVoucherListAdapter
    var voucherSites = ArrayList<RedeemVoucherSitesDataObject>()
    // Holds the fetched voucher sites by their server key; at redeem time getKey turns the chosen
    // object back into that key to get the voucher id.
    var reversableHashmap = SmartHashMap<String, RedeemVoucherSitesDataObject>()
    // Set only when a grid item is clicked in the bottom sheet; reading it before any click
    // throws.
    lateinit var selectedVoucher: RedeemVoucherSitesDataObject

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_swag)

        appController = AppController.getInstance()
        sharedPref = PreferenceStorage(this)

        tvTitle.setOnClickListener {
            onBackPressed()
        }

        // Positions used here: 4 is the wallet value, 5 the swag points and 6 the invitee count;
        // toInt throws if an entry is not numeric.
        val userInfoList = sharedPref.userInfoList
        tvSwagPoints.text = userInfoList[5]
        tvwalletValue.text = userInfoList[4]
        tvSwagPointsExp.text = userInfoList[5]
        tvInviteesCount.text = userInfoList[6]
        // Each invitee is worth 10, so 7 invitees show 70.
        tvUserAmount.text = ((userInfoList[6].toInt()) * 10).toString()
        tvUserFinalAmount.text = ((userInfoList[6].toInt()) * 10).toString()

        // The check is strict, so exactly 5000 points leaves the button dimmed and without a click
        // listener.
        if (userInfoList[5].toInt() > 5000) {
            swagRedeem.setBackgroundResource(R.drawable.bg_rounded_white_stroke)
            swagRedeem.setTextColor(Color.WHITE)
            swagRedeem.setOnClickListener {
                getVoucherSites(0)
            }
        } else {
            swagRedeem.setBackgroundResource(R.drawable.bg_rounded_white_aplha_stroke)
            swagRedeem.setTextColor(Color.parseColor("#4DFFFFFF"))
        }

        // 10 invitees give 100, which is not above 100, so at least 11 invitees are needed to
        // enable referral redeem.
        if ((userInfoList[6].toInt()) * 10 > 100) {
            refRedeem.setBackgroundResource(R.drawable.bg_rounded_white_stroke)
            refRedeem.setTextColor(Color.WHITE)
            refRedeem.setOnClickListener {
                getVoucherSites(1)
            }
        } else {
            refRedeem.setBackgroundResource(R.drawable.bg_rounded_white_aplha_stroke)
            refRedeem.setTextColor(Color.parseColor("#4DFFFFFF"))
        }

        rlReferral.setOnClickListener {
            RequiredFunctions.shareReferralIntent(this)
        }
    }

    // The type is passed unchanged to the sheet and later to the redeem request; onError is empty,
    // so a failed fetch opens no sheet.
    fun getVoucherSites(type: Int) {
        RedeemDataProvider().getSites(object : ResponseCallback<RedeemVoucherSites> {
            override fun onError(throwable: Throwable) {

            }

            override fun onSuccess(result: RedeemVoucherSites) {
                for ((key, value) in result.data) {
                    reversableHashmap.add(key, value)
                }

                // The list is rebuilt from the map's values, so the grid order follows the map
                // rather than the response.
                voucherSites = ArrayList()
                voucherSites.addAll(reversableHashmap.originalMap.values)
                showBottomSheet(type)
            }

        })
    }

    fun showBottomSheet(type: Int) {
        val view = layoutInflater.inflate(R.layout.swag_redeem_one, null)
        val bottomBar = view.bottomBar
        val dialog = Dialog(this, R.style.MaterialDialogSheet)
        dialog.setContentView(view)
        dialog.setCancelable(true)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window!!.setGravity(Gravity.BOTTOM)

        view.closeRedeem.setOnClickListener {
            dialog.hide()
        }

        val userInfoList = sharedPref.userInfoList

        // For points, the payout uses integer division, e.g. 7500 points give 7500 * 50 / 5000 =
        // 75.
        when (type) {
            0 -> {
                view.viewbg.visibility = View.VISIBLE
                view.tvSwagPointsExp.text = userInfoList[5]
                // 50 per 5000 swag points
                view.tvUserFinalAmount.text = (userInfoList[5].toInt() * 50 / 5000).toString()
            }

            1 -> {
                view.viewbg.visibility = View.GONE
                view.tvUserFinalAmount.text = ((userInfoList[6].toInt()) * 10).toString()
            }
        }


        // A new adapter is made each time the sheet opens; a click highlights the item, reveals
        // the bottom bar and stores the clicked object.
        voucherListAdapter = RedeemVoucherListAdapter(this, voucherSites, object : RecyclerViewClickListener {
            override fun onItemClicked(view: View, position: Int, `object`: Any?) {
                voucherListAdapter.setSelected(position)
                bottomBar.visibility = View.VISIBLE
                selectedVoucher = `object` as RedeemVoucherSitesDataObject
            }
        })

        view.rvVouchers.adapter = voucherListAdapter
        view.rvVouchers.layoutManager = GridLayoutManager(view.rvVouchers.context, 2)

        view.swagCancel.setOnClickListener {
            // Cancel hides the bottom bar, but selectedVoucher keeps its last value.
            voucherListAdapter.setSelected(99)
            bottomBar.visibility = View.GONE
        }

        view.swagRedeem.setOnClickListener {
            if (sharedPref.userEmail.isNotEmpty()) {
                val id: Int = reversableHashmap.getKey(selectedVoucher).toInt()
                // The whole balance is sent, e.g. type 1 with 12 invitees sends 120.
                val points: Int = if (type == 0) userInfoList[5].toInt() else (userInfoList[6].toInt()) * 10
                RedeemDataProvider().redeemPoints(sharedPref.userEmail, points, type, id, object : ResponseCallback<GenericResponse> {
                    override fun onError(throwable: Throwable) {
                        // Both outcomes only close the dialog; the result is not shown to the
                        // user.
                        dialog.dismiss()
                    }

                    override fun onSuccess(result: GenericResponse) {
                        dialog.dismiss()
                    }

                })
            } else {
                // Without a stored email, the email entry is shown instead of sending the request.
                view.rlEmail.visibility = View.VISIBLE
                view.ivEmail.visibility = View.VISIBLE
                view.btnDialogDone.setOnClickListener {
                    if (!view.etDialogEnterEmail.text.isBlank()) {
                        view.rlEmail.visibility = View.GONE
                        view.ivEmail.visibility = View.GONE
                        sharedPref.userEmail = view.etDialogEnterEmail.text.toString()
                        // Re-runs this listener after saving the email, which now takes the
                        // sending branch; blank input does nothing.
                        view.swagRedeem.performClick()
                    }
                }
            }
        }
        dialog.show()
    }

    override fun onBackPressed() {
        // Logs an analytics event before finishing; the title tap in onCreate also comes through
        // here.
        appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.POLLS_MENU_SOFTBACK)
        this@SwagActivity.finish()
    }
}
