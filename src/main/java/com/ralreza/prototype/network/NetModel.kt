/*
 * Sends each request on a new thread, which waits for the reply. The callback therefore runs on
 * that thread, and callers move results to the main thread themselves. The returned Cancelable
 * only suppresses the callback; the connection itself still runs to its end.
 */
package com.ralreza.prototype.network

import android.content.Context
import com.ralreza.news.laohuxie.R
import com.ralreza.prototype.data.proto.BaseProto
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * POSTs protobuf bytes to the API server on a background thread and hands the reply's envelope to
 * the callback there; a cancelled call calls nothing.
 */
class NetModel(private val baseUrl: String) {

    companion object {
        /**
         * Built on the first call to of and then kept, so later contexts never change the base
         * URL.
         */
        private var app: NetModel? = null

        /** The app's NetModel, built once from the base_url setting. */
        fun of(context: Context): NetModel =
                app ?: NetModel(context.getString(R.string.base_url)).also { app = it }
    }

    fun request(path: String, data: ByteArray?, callback: NetCallback): Cancelable {
        val call = object : Cancelable {
            // Volatile, so the request thread sees a cancel made from another thread.
            @Volatile var cancelled = false
            override fun cancel() {
                cancelled = true
            }
        }
        thread {
            val response = try {
                val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                // A null body is sent as an empty POST.
                connection.outputStream.use { it.write(data ?: ByteArray(0)) }
                // An HTTP error status makes inputStream throw, so that reply arrives as onFailure
                // rather than as an envelope.
                connection.inputStream.use { BaseProto.Response.parseFrom(it) }
            } catch (e: Exception) {
                if (!call.cancelled) callback.onFailure(e)
                return@thread
            }
            // The path is passed as cacheKey. data is the envelope's inner bytes, which the caller
            // still has to parse.
            if (!call.cancelled) callback.onSuccess(response.code, response.msg, response.data.toByteArray(), path)
        }
        return call
    }

    fun post(path: String, data: ByteArray?, callback: NetCallback) = request(path, data, callback)
}
