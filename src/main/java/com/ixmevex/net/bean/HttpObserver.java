/*
 * An Rx observer for server answers that splits each HttpResult on its status flag. Subclasses
 * supply onSucceed and usually override onError. By default a failure is only printed, and
 * completion does nothing.
 */
package com.ixmevex.net.bean;

import io.reactivex.observers.DisposableObserver;

/**
 * Hands the data of a successful answer to onSucceed; a failed status reaches onError with the
 * server's message.
 */
public abstract class HttpObserver<T> extends DisposableObserver<HttpResult<T>> {

    public abstract void onSucceed(T result);

    @Override
    public void onNext(HttpResult<T> result) {
        // A false status never reaches onSucceed, even when data is present.
        if (result.isStatus()) {
            onSucceed(result.getData());
        } else {
            // The error is raised by calling onError on this observer directly, so the stream
            // itself does not end.
            onError(new Exception(result.getMsg()));
        }
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
