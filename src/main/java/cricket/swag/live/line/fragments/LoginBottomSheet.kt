/*
 * Bottom-sheet dialog that offers login through the Truecaller SDK or through Account Kit phone
 * login, both of which report back as Boolean events on LiveBus. setupListener subscribes to those
 * events. On true, the phone number is trimmed to its local digits and doLogin signs the request
 * with generateHash and sends it through UserDetailProvider. The server reply decides what is
 * stored in PreferenceStorage, and success or a rejected login reloads the home activity. initView
 * must run before any event is handled, since it creates sharedPref, which the observers and
 * doLogin both read.
 */
package cricket.swag.live.line.fragments

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

import com.facebook.accountkit.ui.AccountKitActivity
import com.facebook.accountkit.ui.AccountKitConfiguration
import com.facebook.accountkit.ui.LoginType
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galnelio.can.livebus.core.LiveBus
import com.truecaller.android.sdk.TrueSDK

import cricket.swag.live.line.R
import cricket.swag.live.line.activities.HomeActivity
import cricket.swag.live.line.dataProviders.UserDetailProvider
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.LoginResponse
import cricket.swag.live.line.utility.ActivityLoader
import cricket.swag.live.line.utility.PreferenceStorage

import kotlinx.android.synthetic.main.fragment_login.view.*

import java.math.BigInteger
import java.security.MessageDigest
import java.util.Calendar

class LoginBottomSheet : BottomSheetDialogFragment() {

    var fragmentView: View? = null
    lateinit var sharedPref: PreferenceStorage

    /**
     * HomeActivity, not this fragment, starts the Account Kit activity with this code, so the
     * activity's result handling receives it.
     */
    var APP_REQUEST_CODE = 99
    /**
     * Holds the trimmed number that doLogin sends and stores; each login path sets it just before
     * calling doLogin.
     */
    var phone = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentView = inflater.inflate(R.layout.fragment_login, container, false)
        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        setupListener()
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume so the dialog window spans the full screen width and only
        // grows as tall as its content.
        val attributes = dialog!!.window!!.attributes
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog!!.window!!.attributes = attributes
    }

    fun initView() {
        // Created here in onViewCreated, before setupListener registers the observers that read
        // it.
        sharedPref = PreferenceStorage(context!!)

        view!!.ivClose.setOnClickListener {
            dismiss()
        }
        view!!.tvreferral.paintFlags = view!!.tvreferral.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        view!!.tvreferral.setOnClickListener {
            view!!.etRefCode.visibility = View.VISIBLE
        }

        view!!.rlTruecaller.setOnClickListener {
            if (TrueSDK.getInstance().isUsable) {
                // The bar stays visible until a TruecallerLogin event arrives: false hides it, and
                // true hides it once doLogin gets a reply.
                view!!.progressBar.visibility = View.VISIBLE
                TrueSDK.getInstance().getUserProfile(this)
            } else {
                Toast.makeText(context, "Truecaller app is not installed" , Toast.LENGTH_LONG).show()
            }
        }

        view!!.tvOtherLogin.setOnClickListener {
            view!!.progressBar.visibility = View.VISIBLE
            phoneLogin()
        }
    }

    fun phoneLogin() {
        val intent = Intent(activity, AccountKitActivity::class.java)
        // Requests a phone-number login that returns an access token rather than an authorization
        // code.
        val configurationBuilder =
            AccountKitConfiguration.AccountKitConfigurationBuilder(
                LoginType.PHONE,
                AccountKitActivity.ResponseType.TOKEN
            )
        intent.putExtra(
            AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
            configurationBuilder.build()
        )
        (activity as HomeActivity).startActivityForResult(
            intent,
            APP_REQUEST_CODE
        )
    }

    private fun setupListener() {
        LiveBus.getInstance().subscribeLiveEvent("TruecallerLogin", Boolean::class.java)
            .observe(this, androidx.lifecycle.Observer {
                it?.let {
                    if (it) {
                        phone = sharedPref.userPhone
                        // drop the leading trunk or country prefix
                        if (phone.length == 11) {
                            // For example, an 11-character value of a leading 0 and ten digits
                            // becomes those ten digits.
                            phone = phone.subSequence(1, phone.length).toString()
                        }else if(phone.length == 13){
                            phone = phone.subSequence(3, phone.length).toString()
                        }
                        doLogin()
                    } else {
                        view!!.progressBar.visibility = View.GONE
                    }

                }
            })
        LiveBus.getInstance().subscribeLiveEvent("FacebookLogin", Boolean::class.java)
            .observe(this, FacebookLoginObserver(this))
    }


    internal fun doLogin() {
        val cal = Calendar.getInstance()
        // The current epoch time in milliseconds, as a decimal string, goes into both the hash and
        // the request, so the two must use the same value.
        val time = cal.timeInMillis.toString()
        val androidId = Settings.Secure.getString(context!!.contentResolver, Settings.Secure.ANDROID_ID)

        // The referral code is sent only when the user has typed one; otherwise an empty string is
        // sent.
        val refCode = if(view!!.etRefCode.text.isNotEmpty() ) view!!.etRefCode.text.toString() else ""

        val name = sharedPref.userName
        val usrImage = sharedPref.userImage

        val hash = generateHash(phone, androidId, time)

        UserDetailProvider().logIn(context!!, androidId, phone, time, hash, refCode, name, usrImage,
            object : ResponseCallback<LoginResponse> {
                override fun onSuccess(result: LoginResponse) {

                    if(view?.progressBar != null)
                        view!!.progressBar.visibility = View.GONE

                    // Status 1 means success. A non-empty data list is read with index 0 as the
                    // user id and index 3 as the referral code, so it needs at least four entries.
                    if (result.status == 1) {
                        val data = result.data
                        sharedPref.setLoggedIn(true)
                        sharedPref.setUserPhone(phone)
                        if (data.isNotEmpty()) {
                            sharedPref.setUserId(data[0])
                            sharedPref.setUserInfoList(data)
                            sharedPref.setRefferalCode(data[3])
                        }
                        // The fragment may be detached when the reply arrives, so every context
                        // use here is guarded.
                        if (context != null) ActivityLoader.reloadHomeActivity(context!!)
                    } else {
                        if (context != null) Toast.makeText(context, "There was a error on login please retry." , Toast.LENGTH_LONG).show()
                        // A rejected login clears the logged-in flag and still reloads the home
                        // activity.
                        sharedPref.setLoggedIn(false)
                        if (context != null) ActivityLoader.reloadHomeActivity(context!!)
                    }
                }
                override fun onError(throwable: Throwable) {
                    if(view?.progressBar != null)
                        view!!.progressBar.visibility = View.GONE
                    // A transport error clears the flag but shows no message and does not reload.
                    sharedPref.setLoggedIn(false)
                }
            })

    }

    // MD5 of the salted request fields, zero-padded to 32 hex digits
    private fun generateHash(
        phone: String,
        androidId: String,
        time: String
    ): String {
        val api_salt1 = "API_SALT_1_PLACEHOLDER"
        val api_salt2 = "API_SALT_2_PLACEHOLDER"
        val api_salt3 = "API_SALT_3_PLACEHOLDER"
        val api_salt4 = "API_SALT_4_PLACEHOLDER"

        // The hash depends on this exact order of salts and fields, so reordering changes every
        // hash sent.
        val plaintext = api_salt1 + phone + api_salt2 + androidId + api_salt3 + time + api_salt4

        val m = MessageDigest.getInstance("MD5")
        m.reset()
        m.update(plaintext.toByteArray())
        val digest = m.digest()
        // Signum 1 keeps the number positive, but toString(16) drops leading zeros; a digest whose
        // first byte is 0x0a gives 31 digits, and the loop pads it back to 32.
        val bigInt = BigInteger(1, digest)
        var hashtext = bigInt.toString(16)

        while (hashtext.length < 32) {
            hashtext = "0$hashtext"
        }
        return hashtext
    }

    companion object {
        /**
         * Returns a new sheet on each call rather than a shared instance.
         */
        fun getInstance(): LoginBottomSheet {
            return LoginBottomSheet()
        }
    }
}
