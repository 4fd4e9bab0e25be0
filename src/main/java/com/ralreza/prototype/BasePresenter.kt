/*
 * Contract for presenters that bind to a view and receive handler messages.
 */
package com.ralreza.prototype

import com.ralreza.library.base.YHandler

interface BasePresenter<T> : YHandler.Callback {
    fun attach(view: T)
    fun detach()
}
