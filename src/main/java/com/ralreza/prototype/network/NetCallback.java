/*
 * Receives a NetModel reply's fields, or its failure, on the request's background thread.
 */
package com.ralreza.prototype.network;

/**
 * Java, so that presenters may take onFailure's exception as Exception or Exception?.
 */
public interface NetCallback {
    void onSuccess(int code, String msg, byte[] data, String cacheKey);

    void onFailure(Exception e);
}
