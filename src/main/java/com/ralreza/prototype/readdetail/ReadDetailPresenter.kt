/*
 * Runs the read-detail network calls. Each request is sent to netModel as encoded protobuf bytes.
 * Its callback parses the reply or wraps the failure, then posts it through handler tagged with a
 * what code. handleMessage maps each code back to the matching view method. Results reach the view
 * only between attach and detach, and anything arriving after detach is dropped.
 */
package com.ralreza.prototype.readdetail

import android.os.Message
import com.google.protobuf.InvalidProtocolBufferException
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.data.proto.ReadTaskProto

class ReadDetailPresenter(val netModel: NetModel, val handler: YHandler) : ReadDetailContact.Presenter {

    var view: ReadDetailContact.View? = null

    override fun attach(view: ReadDetailContact.View) {
        this.view = view
        // Registering as the handler's listener is what routes posted messages into handleMessage.
        handler.addListener(this)
    }

    override fun detach() {
        handler.removeListener()
        view = null
    }

    override fun getTask(id: Int) {
        val request = ReadTaskProto.GetTaskRequest.newBuilder()
                .setId(id)
                .build()
        netModel.post("reading/getTask", request.toByteArray(), GetItemCallback())
    }

    override fun submit(id: Int) {
        val request = ReadTaskProto.SubmitTaskRequest.newBuilder()
                .setId(id)
                .build()
        netModel.post("reading/submit", request.toByteArray(), SubmitItemCallback())
    }

    override fun handleMessage(msg: Message) {
        // Messages that arrive while detached are discarded.
        val v = view ?: return
        when (msg.what) {
            GET_ITEM_WHAT -> {
                val d = msg.obj
                // Any obj that is neither an exception nor the expected proto, null included, is
                // ignored without notifying the view.
                when (d) {
                    is Exception -> {
                        v.onItem(null, d)
                    }
                    is ReadTaskProto.ReadingTask -> v.onItem(d, null)
                }
            }
            SUBMIT_ITEM_WHAT -> {
                val d = msg.obj
                when (d) {
                    is Exception -> {
                        v.onTaskResponse(null, d)
                    }
                    is ReadTaskProto.SubmitTaskResponse -> v.onTaskResponse(d, null)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Results are posted through handler and reach the view in handleMessage, tagged with
     * GET_ITEM_WHAT.
     */
    inner class GetItemCallback : NetCallback {
        /**
         * A malformed payload makes parseFrom throw out of onSuccess instead of going through
         * onFailure.
         */
        @Throws(InvalidProtocolBufferException::class)
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Only code 1 counts as success. Any other code, such as 0, becomes an ApiException
            // carrying that code and msg, and it reaches the view the same way a network failure
            // does.
            if (code == 1) {
                handler.sendMessage(GET_ITEM_WHAT, ReadTaskProto.ReadingTask.parseFrom(data))
            } else onFailure(ApiException(code, msg))
        }

        override fun onFailure(e: Exception) {
            handler.sendMessage(GET_ITEM_WHAT, e)
        }
    }

    /**
     * Same flow as GetItemCallback, but the parsed SubmitTaskResponse or the failure is tagged
     * SUBMIT_ITEM_WHAT.
     */
    inner class SubmitItemCallback : NetCallback {
        @Throws(InvalidProtocolBufferException::class)
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            if (code == 1) {
                handler.sendMessage(SUBMIT_ITEM_WHAT, ReadTaskProto.SubmitTaskResponse.parseFrom(data))
            } else onFailure(ApiException(code, msg))
        }

        override fun onFailure(e: Exception) {
            handler.sendMessage(SUBMIT_ITEM_WHAT, e)
        }
    }

    companion object {
        private const val TAG = "ReadDetailPresenter"
        /**
         * These two codes must stay distinct, since handleMessage tells the replies apart only by
         * msg.what.
         */
        private const val GET_ITEM_WHAT = 1
        private const val SUBMIT_ITEM_WHAT = 2
    }

}
