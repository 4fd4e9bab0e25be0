/*
 * Contract between the read-detail view and presenter. The presenter fetches or submits a task by
 * id, and the view receives each result or its exception.
 */
package com.ralreza.prototype.readdetail

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.ReadTaskProto

interface ReadDetailContact {

    interface View : BaseView<Presenter> {
        /**
         * In the shown presenter, exactly one of item and exception is non-null.
         */
        fun onItem(item: ReadTaskProto.ReadingTask?, exception: Exception?)
        fun onTaskResponse(response: ReadTaskProto.SubmitTaskResponse?, exception: Exception?)
    }

    interface Presenter : BasePresenter<View> {
        fun getTask(id: Int)
        fun submit(id: Int)
    }
}
