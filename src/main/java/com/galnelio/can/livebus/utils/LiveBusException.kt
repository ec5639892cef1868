/*
 * Message-only exception that the rethrowing exceptionWrapper overloads throw.
 */
package com.galnelio.can.livebus.utils

class LiveBusException(
    message: String
): Exception(message)
