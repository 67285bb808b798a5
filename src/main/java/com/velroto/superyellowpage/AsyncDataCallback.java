package com.velroto.superyellowpage;

/**
 * Result of an asynchronous data request.
 */
public interface AsyncDataCallback<T> {
    void onSuccess(T data);

    void onFailed();
}
