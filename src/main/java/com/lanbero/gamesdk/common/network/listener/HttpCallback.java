/*
 * Generic type arguments are erased at runtime, so this wrapper's T tells EasyHttp nothing. The
 * real type must therefore be declared by the inner listener's class, as an anonymous subclass
 * does.
 */
package com.lanbero.gamesdk.common.network.listener;

// Hands both calls on to the listener it wraps; EasyHttp reads the reply type from that listener.
public class HttpCallback<T> implements OnHttpListener<T> {
    public final OnHttpListener<T> listener;

    public HttpCallback(OnHttpListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onSucceed(T result) {
        listener.onSucceed(result);
    }

    @Override
    public void onFail(Exception e) {
        listener.onFail(e);
    }
}
