/*
 * Member-less marker interface whose type parameter names the view's presenter type.
 */
package com.ralreza.prototype

interface BaseView<T>
