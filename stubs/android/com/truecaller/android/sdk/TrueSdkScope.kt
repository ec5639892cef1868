// Stand-in for the Truecaller SDK, written because the SDK can't be had here. It holds only what the
// app calls. Like the SDK on a device without the Truecaller app it is not usable, unless a test
// sets a profile with TrueSDK.setTestProfile.
package com.truecaller.android.sdk

import android.content.Context

class TrueSdkScope private constructor(val callback: ITrueCallback) {

    /**
     * The consent screen options are taken and ignored: the stand-in shows no screen.
     */
    class Builder(context: Context, private val callback: ITrueCallback) {
        fun consentMode(mode: Int): Builder = this

        fun consentTitleOption(option: Int): Builder = this

        fun footerType(type: Int): Builder = this

        fun build(): TrueSdkScope = TrueSdkScope(callback)
    }
}
