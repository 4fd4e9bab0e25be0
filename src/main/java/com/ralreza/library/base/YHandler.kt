/*
 * Runs on the main looper, so messages sent from any thread through postMessage or its aliases
 * reach handleMessage there, which passes each one to every listener in the order it was added.
 */
package com.ralreza.library.base

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * A Handler on the main looper that hands each message to its listeners.
 */
class YHandler : Handler(Looper.getMainLooper()) {

    interface Callback {
        fun handleMessage(msg: Message)
    }

    /**
     * Duplicates are kept, so a listener added twice gets each message twice.
     */
    private val listeners = ArrayList<Callback>()

    fun addListener(listener: Callback) {
        listeners.add(listener)
    }

    fun setCallback(listener: Callback) = addListener(listener)

    fun removeListeners() {
        listeners.clear()
    }

    fun removeListener() = removeListeners()

    fun release() = removeListeners()

    fun postMessage(what: Int, obj: Any?) {
        sendMessage(obtainMessage(what, obj))
    }

    fun sendMessage(what: Int, obj: Any?) = postMessage(what, obj)

    fun send(what: Int, obj: Any?) = postMessage(what, obj)

    override fun handleMessage(msg: Message) {
        // The copy lets a listener add or remove listeners while a message is being dispatched
        // without disturbing this loop.
        listeners.toList().forEach { it.handleMessage(msg) }
    }
}
