/*
 * RegisterAct implements this with M set to User, but M appears in no method, so the result
 * arrives as Object and the caller casts it, as RegisterAct's onSuccess does.
 */
package com.minotra.sharedme.http;

/**
 * Result of one HttpClent request. onSuccess gets the parsed value (the first node, or the list or
 * bean parsed from the envelope, or the message in mode 0) and the other nodes as extras;
 * onFailure gets the error and a message to show; onFinish runs once the request has ended.
 */
public interface HttpCallBack<M> {

    void onSuccess(Object result, Object... extras);

    void onFailure(Throwable error, String message);

    void onFinish();
}
