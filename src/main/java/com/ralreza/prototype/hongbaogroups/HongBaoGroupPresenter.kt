/*
 * Loads the group list and queries a group's right over the network, then hands each result to the
 * view through the handler. Each request keeps a Cancelable that also marks it as in flight, so
 * repeated calls are dropped until handleMessage clears it or detach cancels it. Callbacks parse
 * replies, turn failures into exceptions and post them under a message id that handleMessage
 * routes on. attach must come before requests for results to reach a view.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.network.Cancelable
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.data.proto.HongBaoProto

/**
 * Network callbacks post their results through handler, and handleMessage forwards them to the
 * attached view.
 */
class HongBaoGroupPresenter(
        private val netModel: NetModel,
        private val handler: YHandler
) : HongBaoGroupContact.Presenter {

    companion object {
        private const val MSG_GET_GROUP_LIST: Int = 1
        private const val MSG_QUERY_RIGHT: Int = 2
    }

    private var view: HongBaoGroupContact.View? = null
    private var getGroupCancelable: Cancelable? = null
    private var queryRightCancelable: Cancelable? = null

    override fun getGroupList() {
        // A non-null Cancelable means a list request is still pending, so this call is ignored.
        if (getGroupCancelable != null) {
            return
        }
        getGroupCancelable = netModel.request("hongBao/getGroupList", null, GetGroupListCallback())
    }

    override fun queryRight(group: HongBaoProto.HongBaoGroup) {
        if (queryRightCancelable != null) {
            return
        }
        val request = HongBaoProto.QiangWenHao.newBuilder()
                .setId(group.id)
                .build()
        queryRightCancelable = netModel.request("hongBao/qiangWenHao", request.toByteArray(), QueryRightCallback(group))
    }

    override fun attach(view: HongBaoGroupContact.View) {
        this.view = view
        handler.addListener(this)
    }

    /**
     * Removing listeners and nulling the view keeps late posts from reaching the old view; both
     * requests are then cancelled and their guards cleared so a later attach can request again.
     */
    override fun detach() {
        handler.removeListeners()
        view = null
        getGroupCancelable?.cancel()
        getGroupCancelable = null
        queryRightCancelable?.cancel()
        queryRightCancelable = null
    }

    override fun handleMessage(msg: Message) {
        // With no view attached the message is dropped and the guards stay set until detach.
        val view = view ?: return
        when (msg.what) {
            MSG_GET_GROUP_LIST -> {
                val data = msg.obj
                if (data is Exception) {
                    view.onGroupList(null, data)
                } else if (data is List<*>) {
                    @Suppress("UNCHECKED_CAST")
                    view.onGroupList(data as List<HongBaoProto.HongBaoGroup>, null)
                }
                // Clearing after delivery allows the next getGroupList call.
                getGroupCancelable = null
            }
            MSG_QUERY_RIGHT -> {
                val data = msg.obj
                if (data is Exception) {
                    view.onQueryRight(null, data)
                } else if (data is HongBaoProto.HongBaoGroup) {
                    view.onQueryRight(data, null)
                }
                queryRightCancelable = null
            }
        }
    }

    inner class GetGroupListCallback : NetCallback {

        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Only code 1 counts as success here; any other code becomes an ApiException.
            if (code == 1) {
                try {
                    val list = ArrayList<HongBaoProto.HongBaoGroup>()
                    val response = HongBaoProto.HongBaoGroup.GroupList.parseFrom(data)
                    // expireTime is rewritten as seconds remaining: a stored value of 5000 with
                    // the clock at 4400 seconds becomes 600.
                    val time = (System.currentTimeMillis() / 1000L).toInt()
                    response.groupsList.forEach { group ->
                        list.add(group.toBuilder().setExpireTime(group.expireTime - time).build())
                    }
                    handler.postMessage(MSG_GET_GROUP_LIST, list)
                } catch (e: Exception) {
                    onFailure(e)
                }
            } else {
                onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            handler.postMessage(MSG_GET_GROUP_LIST, e)
        }

    }

    inner class QueryRightCallback(private val group: HongBaoProto.HongBaoGroup) : NetCallback {

        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Code 0 attaches the parsed response as the group's right; code 1 posts the group
            // unchanged; other codes fail with an ApiException.
            if (code == 0) {
                val response = HongBaoProto.QueryRightResponse.parseFrom(data)
                handler.postMessage(MSG_QUERY_RIGHT, group.toBuilder().setRight(response).build())
            } else if (code == 1) {
                handler.postMessage(MSG_QUERY_RIGHT, group)
            } else {
                //其他错误
                onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            handler.postMessage(MSG_QUERY_RIGHT, e)
        }

    }

}
