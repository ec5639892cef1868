// Stand-in for the Facebook Account Kit SDK, written because the SDK can't be had here (the served
// one needs the pre-AndroidX support library and a shut-down service). It holds only what the app
// calls; sign-in takes the phone number as typed, without verification.
package com.facebook.accountkit.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

import com.facebook.accountkit.AccessToken
import com.facebook.accountkit.Account
import com.facebook.accountkit.AccountKit
import com.facebook.accountkit.AccountKitLoginResult
import com.facebook.accountkit.PhoneNumber

import java.util.UUID

/**
 * Asks for a phone number and finishes with an AccountKitLoginResult under
 * AccountKitLoginResult.RESULT_KEY; leaving without a number gives a cancelled result. A number
 * without "+" is taken as an Indian one (+91).
 */
class AccountKitActivity : Activity() {

    enum class ResponseType {
        CODE,
        TOKEN
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLoginResult(Activity.RESULT_CANCELED, AccountKitLoginResult(null, null, null, true))

        val padding = (16 * resources.displayMetrics.density).toInt()
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(padding, padding, padding, padding)

        val etPhone = EditText(this)
        etPhone.hint = "Phone number"
        etPhone.inputType = InputType.TYPE_CLASS_PHONE
        layout.addView(etPhone)

        val btnContinue = Button(this)
        btnContinue.text = "Continue"
        btnContinue.setOnClickListener {
            val text = etPhone.text.toString().trim()
            val digits = text.filter { it.isDigit() }
            if (digits.isEmpty()) {
                etPhone.error = "Enter your phone number"
            } else {
                val phoneNumber = if (text.startsWith("+") && digits.length > 10) {
                    PhoneNumber(digits.substring(0, digits.length - 10), digits.substring(digits.length - 10))
                } else {
                    PhoneNumber("91", digits)
                }
                val accountId = phoneNumber.toString()
                AccountKit.currentAccount = Account(accountId, phoneNumber)
                val accessToken = AccessToken(accountId, UUID.randomUUID().toString())
                setLoginResult(Activity.RESULT_OK, AccountKitLoginResult(accessToken, null, null, false))
                finish()
            }
        }
        layout.addView(btnContinue)

        setContentView(layout)
    }

    private fun setLoginResult(resultCode: Int, result: AccountKitLoginResult) {
        setResult(resultCode, Intent().putExtra(AccountKitLoginResult.RESULT_KEY, result))
    }

    companion object {
        const val ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration"
    }
}
