/*
 * Pairs the reading-task view and presenter: the view calls getItems, and the presenter answers
 * through onItems.
 */
package com.ralreza.prototype.readtask

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.ReadTaskProto

interface ReadTaskContact {
    interface View : BaseView<Presenter> {
        /**
         * The presenter passes either the list with a null exception or null with the exception.
         */
        fun onItems(items: List<ReadTaskProto.ReadingItem>?, exception: Exception?)
    }

    interface Presenter : BasePresenter<View> {
        fun getItems()
    }
}
