package com.ralreza.prototype.exception

/**
 * A reply whose code is not the call's success code; the message is the server's.
 */
class ApiException(val code: Int, msg: String?) : Exception(msg)
