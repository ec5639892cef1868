package com.galnelio.can.livebus.utils

import android.util.Log

/**
 * This copy of the library has no BuildConfig to tell a debug build by, so the exception is
 * always written to the log, at debug level.
 */
fun logExceptionOnlyInDebug(exception: Exception) {
    // The exception is passed too, so its stack trace reaches the log.
    Log.d("LiveBus", exception.toString(), exception)
}
