// Stand-in for the Facebook Account Kit SDK, written because the SDK can't be had here (the served
// one needs the pre-AndroidX support library and a shut-down service). It holds only what the app
// calls; sign-in takes the phone number as typed, without verification.
package com.facebook.accountkit.ui

import android.os.Parcel
import android.os.Parcelable

class AccountKitConfiguration(
    val loginType: LoginType,
    val responseType: AccountKitActivity.ResponseType
) : Parcelable {

    class AccountKitConfigurationBuilder(
        private val loginType: LoginType,
        private val responseType: AccountKitActivity.ResponseType
    ) {
        fun build(): AccountKitConfiguration = AccountKitConfiguration(loginType, responseType)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(loginType.name)
        parcel.writeString(responseType.name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AccountKitConfiguration> {
            override fun createFromParcel(parcel: Parcel): AccountKitConfiguration =
                AccountKitConfiguration(
                    LoginType.valueOf(parcel.readString()!!),
                    AccountKitActivity.ResponseType.valueOf(parcel.readString()!!)
                )

            override fun newArray(size: Int): Array<AccountKitConfiguration?> = arrayOfNulls(size)
        }
    }
}
