/*
 * Runs a lambda and catches any Exception it throws, passing it to logExceptionOnlyInDebug.
 * Depending on the overload, the exception is then swallowed, replaced by a fallback value, or
 * rethrown as LiveBusException.
 */
package com.galnelio.can.livebus.utils

fun exceptionWrapper(func: () -> Unit) {
    try {
        func()
    } catch (exception: Exception) {
        logExceptionOnlyInDebug(exception)
    }
}

fun <T> exceptionWrapper(func: () -> T, defaultValue: T): T {
    return try {
        func()
    } catch (exception: Exception) {
        logExceptionOnlyInDebug(exception)
        defaultValue
    }
}

@JvmName("exceptionWrapper_2")
fun <T> exceptionWrapper(
    func: () -> T
): T {
    return try {
        func()
    } catch (exception: Exception) {
        logExceptionOnlyInDebug(exception)
        throw LiveBusException(exception.toString())
    }
}

fun <T> exceptionWrapper(
    func: () -> T,
    exceptionMessage: String
): T {
    return try {
        func()
    } catch (exception: Exception) {
        logExceptionOnlyInDebug(exception)
        throw LiveBusException(exceptionMessage)
    }
}

/**
 * Renamed for the same JVM clash with the two-argument generic overload.
 */
@JvmName("exceptionWrapper_3")
fun exceptionWrapper(
    func: () -> Unit,
    exceptionMessage: String
) {
    try {
        func()
    } catch (exception: Exception) {
        logExceptionOnlyInDebug(exception)
        throw LiveBusException(exceptionMessage)
    }
}
