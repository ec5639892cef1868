// Stand-in for the Facebook Account Kit SDK, written because the SDK can't be had here (the served
// one needs the pre-AndroidX support library and a shut-down service). It holds only what the app
// calls; sign-in takes the phone number as typed, without verification.
package com.facebook.accountkit

import android.os.Parcel
import android.os.Parcelable

/**
 * The result that AccountKitActivity returns under RESULT_KEY: a token for a sign-in, nothing for
 * a cancelled one.
 */
class AccountKitLoginResult(
    val accessToken: AccessToken?,
    val authorizationCode: String?,
    val error: AccountKitError?,
    private val cancelled: Boolean
) : Parcelable {

    fun wasCancelled(): Boolean = cancelled

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accessToken?.accountId)
        parcel.writeString(accessToken?.token)
        parcel.writeString(authorizationCode)
        parcel.writeString(error?.errorType?.name)
        parcel.writeInt(if (cancelled) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        const val RESULT_KEY = "account_kit_log_in_result"

        @JvmField
        val CREATOR = object : Parcelable.Creator<AccountKitLoginResult> {
            override fun createFromParcel(parcel: Parcel): AccountKitLoginResult {
                val accountId = parcel.readString()
                val token = parcel.readString()
                val authorizationCode = parcel.readString()
                val errorType = parcel.readString()
                val cancelled = parcel.readInt() == 1
                return AccountKitLoginResult(
                    if (accountId != null && token != null) AccessToken(accountId, token) else null,
                    authorizationCode,
                    errorType?.let { AccountKitError(AccountKitError.Type.valueOf(it)) },
                    cancelled
                )
            }

            override fun newArray(size: Int): Array<AccountKitLoginResult?> = arrayOfNulls(size)
        }
    }
}
