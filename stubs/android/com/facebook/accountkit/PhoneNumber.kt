// Stand-in for the Facebook Account Kit SDK, written because the SDK can't be had here (the served
// one needs the pre-AndroidX support library and a shut-down service). It holds only what the app
// calls; sign-in takes the phone number as typed, without verification.
package com.facebook.accountkit

/**
 * toString gives the number with its country code, e.g. "+919876543210".
 */
class PhoneNumber(val countryCode: String, val phoneNumber: String) {
    override fun toString(): String = "+" + countryCode + phoneNumber
}
