/*
 * Receives a broadcast carrying an install referrer, stores it locally and reports it to the
 * server. onReceive checks that the intent has a non-empty "referrer" extra and saves it through
 * PreferenceStorage. sendSource then pairs it with the device's ANDROID_ID and passes both to
 * UserDetailProvider.setSource. The outcome is only logged, so neither success nor failure changes
 * app state.
 */
package cricket.swag.live.line.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.text.TextUtils
import android.util.Log

import cricket.swag.live.line.dataProviders.UserDetailProvider
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.GenericResponse
import cricket.swag.live.line.utility.PreferenceStorage

class InstallReferrer : BroadcastReceiver() {

    val TAG: String = "InstallReferrer"

    override fun onReceive(context: Context?, intent: Intent?) {

        val extras = intent!!.extras
        //check null
        if (extras != null) {
            // A missing or empty referrer ends the broadcast with nothing stored or sent.
            if (extras.containsKey("referrer")) {
                val referrerString = extras.getString("referrer")
                if (!TextUtils.isEmpty(referrerString)) {
                    val preferenceStorage = PreferenceStorage(context!!)
                    // The referrer is stored before the network call, so it is kept even if
                    // sending fails.
                    preferenceStorage.setReferrerString(referrerString!!)
                    sendSource(context, referrerString)
                }
            }
        }
    }

    private fun sendSource(context: Context, referrerString: String?) {
        //send the referrer to the server
        val userDetailProvider = UserDetailProvider()
        val android_id: String = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        userDetailProvider.setSource(
            android_id,
            referrerString!!,
            object : ResponseCallback<GenericResponse> {
                override fun onSuccess(result: GenericResponse) {
                    Log.d(TAG, result.msg)
                }

                override fun onError(throwable: Throwable) {
                    Log.e(TAG, "" + throwable.message)
                }

            }
        )
    }
}
