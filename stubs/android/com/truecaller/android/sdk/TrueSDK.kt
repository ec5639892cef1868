// Stand-in for the Truecaller SDK, written because the SDK can't be had here. It holds only what the
// app calls. Like the SDK on a device without the Truecaller app it is not usable, unless a test
// sets a profile with TrueSDK.setTestProfile.
package com.truecaller.android.sdk

import android.content.Intent

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class TrueSDK private constructor() {

    private var scope: TrueSdkScope? = null

    // The app reads this both as a property and as a call, so both exist; the property's getter
    // takes another JVM name to keep the two apart.
    val isUsable: Boolean
        @JvmName("getUsable") get() = testProfile != null

    fun isUsable(): Boolean = testProfile != null

    /**
     * Hands the test profile to the callback of the scope given to init, or a failure when no
     * profile is set. No screen is shown.
     */
    fun getUserProfile(fragment: Fragment) {
        val callback = scope?.callback ?: return
        val profile = testProfile
        if (profile != null) {
            callback.onSuccessProfileShared(profile)
        } else {
            callback.onFailureProfileShared(TrueError(TrueError.ERROR_TYPE_TRUECALLER_NOT_INSTALLED))
        }
    }

    /**
     * The stand-in starts no activity, so no result is ever its own: always false.
     */
    fun onActivityResultObtained(activity: FragmentActivity, resultCode: Int, data: Intent?): Boolean = false

    companion object {
        private val instance = TrueSDK()
        private var testProfile: TrueProfile? = null

        @JvmStatic
        fun init(scope: TrueSdkScope) {
            instance.scope = scope
        }

        @JvmStatic
        fun getInstance(): TrueSDK = instance

        /**
         * For tests: with a profile the SDK is usable and shares that profile; null undoes it.
         */
        @JvmStatic
        fun setTestProfile(profile: TrueProfile?) {
            testProfile = profile
        }
    }
}
