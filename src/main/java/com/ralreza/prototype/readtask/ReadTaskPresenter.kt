/*
 * Requests reading items from "reading/getItems" and delivers them to the attached view.
 * GetItemsCallback parses a success or wraps a failure, then posts the list or exception through
 * YHandler under the GetItems id. handleMessage unpacks it and calls onItems. attach must run
 * before results arrive, and detach releases the handler and clears the view.
 */
package com.ralreza.prototype.readtask

import android.os.Message
import com.google.protobuf.InvalidProtocolBufferException
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class ReadTaskPresenter(val netModel: NetModel, val handler: YHandler) : ReadTaskContact.Presenter {
    companion object {
        // Message id for the result of the items request
        private const val GetItems = 1
    }

    private var view: ReadTaskContact.View? = null

    override fun attach(view: ReadTaskContact.View) {
        this.view = view
        // Results sent through handler come back to handleMessage below.
        this.handler.setCallback(this)
    }

    override fun getItems() {
        netModel.request("reading/getItems", null, GetItemsCallback())
    }

    override fun handleMessage(msg: Message) {
        // After detach the view is null, so late results are dropped.
        val view = this.view ?: return
        when (msg.what) {
            GetItems -> {
                val o = msg.obj
                if (o is Exception) view.onItems(null, o)
                else if (o is List<*>) {
                    @Suppress("UNCHECKED_CAST")
                    view.onItems(o as List<ReadTaskProto.ReadingItem>, null)
                }
            }
        }
    }

    override fun detach() {
        // Releases the handler before the view is cleared.
        this.handler.release()
        this.view = null
    }

    inner class GetItemsCallback : NetCallback {
        @Throws(InvalidProtocolBufferException::class)
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            when (code) {
                // Code 1 means success, and data is parsed as a ReadingItemList. A parse error is
                // thrown out of onSuccess and does not go through onFailure.
                1 -> {
                    handler.send(GetItems, ReadTaskProto.ReadingItem.ReadingItemList.parseFrom(data).itemsList)
                }
                else -> onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception) {
            handler.send(GetItems, e)
        }
    }
}
