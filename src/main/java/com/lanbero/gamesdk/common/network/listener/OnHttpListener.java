/*
 * EasyHttp parses the reply into T, which it reads from the implementing class.
 */
package com.lanbero.gamesdk.common.network.listener;

public interface OnHttpListener<T> {
    void onSucceed(T result);

    void onFail(Exception e);
}
