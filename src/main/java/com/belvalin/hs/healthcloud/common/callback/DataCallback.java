/*
 * Contract for receiving either a failure exception or a typed success result.
 */
package com.belvalin.hs.healthcloud.common.callback;

public interface DataCallback<T> {

    void onError(Exception e);

    void onSuccess(T object);
}
