// Stand-in for the Facebook Account Kit SDK, written because the SDK can't be had here (the served
// one needs the pre-AndroidX support library and a shut-down service). It holds only what the app
// calls; sign-in takes the phone number as typed, without verification.
package com.facebook.accountkit

class Account(val id: String, val phoneNumber: PhoneNumber)
