package com.galnelio.can.livebus.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * An event bus of LiveData, one per tag. Every value carries a sequence number, so a plain
 * subscription only delivers values set after it was made, while a sticky subscription also
 * replays the last value of the tag.
 */
class LiveBus private constructor() {

    /**
     * A value with the sequence number it was sent under. A null value is a removed event.
     */
    private class Event(val value: Any?, val seq: Long)

    /**
     * One LiveData per tag, made on first use by any call and kept for the life of the bus, even
     * with no observers.
     */
    private val events = ConcurrentHashMap<String, MutableLiveData<Event>>()
    /**
     * Shared by every tag and only ever incremented, so a larger number always means a later
     * event, whatever its tag.
     */
    private val sequence = AtomicLong()

    /**
     * ConcurrentMap.getOrPut may build a second MutableLiveData under a race, but only the first
     * one put is kept and returned to both callers.
     */
    private fun liveDataOf(tag: String): MutableLiveData<Event> =
        events.getOrPut(tag) { MutableLiveData() }

    /**
     * Sets the value at once, so it must be called on the main thread. Only subscriptions that
     * already exist receive it.
     */
    fun setLiveEventValue(tag: String, value: Any?) {
        liveDataOf(tag).value = Event(value, sequence.incrementAndGet())
    }

    /**
     * Safe from any thread: the value reaches the observers through the main thread, and it is
     * kept as the tag's last value for later sticky subscriptions.
     */
    fun postStickyLiveEventValue(tag: String, value: Any?) {
        // Posts made before the main thread runs are merged by LiveData: observers get only the
        // last of them.
        liveDataOf(tag).postValue(Event(value, sequence.incrementAndGet()))
    }

    /**
     * Clears the last value of the tag. Observers receive null, and a later sticky subscription
     * replays null instead of the old value.
     */
    fun removeEvent(tag: String) {
        liveDataOf(tag).postValue(Event(null, sequence.incrementAndGet()))
    }

    /**
     * Delivers only values sent after this call.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> subscribeLiveEvent(tag: String, type: Class<T>): LiveData<T> {
        // Taken before the source is added. On activation LiveData replays the current value,
        // whose number is at most since, so it is dropped. Example: last event 7, since 7; 7 is
        // skipped, 8 passes.
        val since = sequence.get()
        val result = MediatorLiveData<T>()
        // The cast is unchecked, so a value of another type fails where the observer uses it, not
        // here.
        result.addSource(liveDataOf(tag)) { event ->
            if (event.seq > since) result.value = event.value as T?
        }
        return result
    }

    /**
     * Delivers the tag's last value first, if there is one, and then every new value.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> subscribeStickyLiveEvent(tag: String, type: Class<T>): LiveData<T> =
        Transformations.map(liveDataOf(tag)) { event -> event.value as T? }

    companion object {
        private val instance = LiveBus()

        @JvmStatic
        fun getInstance(): LiveBus = instance
    }
}
