// Stand-in for the Truecaller SDK, written because the SDK can't be had here. It holds only what the
// app calls. Like the SDK on a device without the Truecaller app it is not usable, unless a test
// sets a profile with TrueSDK.setTestProfile.
package com.truecaller.android.sdk

interface ITrueCallback {
    fun onSuccessProfileShared(profile: TrueProfile)
    fun onFailureProfileShared(error: TrueError)
    fun onVerificationRequired()
}
