package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookCallback: hears how an SDK operation such as a login
 * ended.
 */
public interface FacebookCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
