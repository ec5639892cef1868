// Stand-in for the Facebook Account Kit SDK, written because the SDK can't be had here (the served
// one needs the pre-AndroidX support library and a shut-down service). It holds only what the app
// calls; sign-in takes the phone number as typed, without verification.
package com.facebook.accountkit

/**
 * Keeps the account of the last sign-in made through AccountKitActivity.
 */
object AccountKit {
    internal var currentAccount: Account? = null

    @JvmStatic
    fun getCurrentAccount(callback: AccountKitCallback<Account>) {
        val account = currentAccount
        if (account != null) {
            callback.onSuccess(account)
        } else {
            callback.onError(AccountKitError(AccountKitError.Type.LOGIN_INVALIDATED))
        }
    }
}
