/*
 * Reacts to a Boolean posted on the "FacebookLogin" bus event. On true it asks Account Kit for the
 * current account and hands that account's phone number to the owning LoginBottomSheet, which then
 * runs the server login through doLogin. On false it only hides the sheet's progress bar, and a
 * null value is ignored. The sheet must already have its view, because the progress bar is reached
 * through it.
 */
package cricket.swag.live.line.fragments

import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer

import com.facebook.accountkit.Account
import com.facebook.accountkit.AccountKit
import com.facebook.accountkit.AccountKitCallback
import com.facebook.accountkit.AccountKitError

import kotlinx.android.synthetic.main.fragment_login.view.*

internal class FacebookLoginObserver(private val sheet: LoginBottomSheet) : Observer<Boolean> {
    override fun onChanged(it: Boolean?) {
        it?.let {
            if (it) {
                AccountKit.getCurrentAccount(object :
                    AccountKitCallback<Account> {
                    override fun onSuccess(account: Account) {
                        val accountKitPhoneNumber = account.phoneNumber
                        // The number is written onto the sheet before doLogin is called, because
                        // doLogin takes no argument and reads the sheet's phone field.
                        sheet.phone = accountKitPhoneNumber.toString()
                        // drop the leading trunk or country prefix
                        if (sheet.phone.length == 11) {
                            sheet.phone = sheet.phone.subSequence(1, sheet.phone.length).toString()
                        }else if(sheet.phone.length == 13){
                            // For example, a 13-character value made of a plus sign, two country
                            // digits and ten digits keeps its last 10 characters; any length other
                            // than 11 or 13 passes through unchanged.
                            sheet.phone = sheet.phone.subSequence(3, sheet.phone.length).toString()
                        }
                        sheet.doLogin()
                    }

                    override fun onError(accountKitError: AccountKitError) {
                        val error = accountKitError.userFacingMessage
                        if (sheet.context != null) Toast.makeText(sheet.context, error, Toast.LENGTH_LONG).show()
                        // The view may be gone by the time this callback runs, so the bar is only
                        // hidden when it still exists.
                        if (sheet.view?.progressBar != null)
                            sheet.view!!.progressBar.visibility = View.GONE
                    }
                })
            } else {
                sheet.view!!.progressBar.visibility = View.GONE
            }

        }


    }
}
