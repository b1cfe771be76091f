/*
 * Builds one POST per call chain. post takes the Activity whose state decides whether the listener
 * is called, api and json set the path and body, and request sends it. The URL is read when
 * request runs, the send happens on a new thread, and the parsed reply or the error is posted back
 * to the main looper. Every failure is also reported as a native APM action.
 */
package com.lanbero.gamesdk.common.network;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.network.listener.HttpCallback;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

// POSTs a JSON body to the SDK server off the main thread, and answers on the main thread.
public class EasyHttp {
    /**
     * Only checked with isDestroyed before a callback; the request itself still runs if the
     * Activity goes away.
     */
    private final Activity lifecycle;
    private IRequestApi api;
    private String json;

    private EasyHttp(Activity lifecycle) {
        this.lifecycle = lifecycle;
    }

    public static EasyHttp post(Activity lifecycle) {
        return new EasyHttp(lifecycle);
    }

    public EasyHttp api(IRequestApi api) {
        this.api = api;
        return this;
    }

    public EasyHttp json(String json) {
        this.json = json;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> void request(OnHttpListener<T> listener) {
        // Base and path are joined with no separator, so a base ending in / plus sdk/api/v1/active
        // forms the URL. ServerUrl is read here, so changing it later affects only later requests.
        String url = AppSDK.getInstance().getAppSDKConfig().ServerUrl + api.getApi();
        Type type = replyType(listener);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                Object reply = send(url, type);
                main.post(() -> {
                    // If the Activity is destroyed, the listener is skipped and the reply is
                    // discarded.
                    if (!lifecycle.isDestroyed())
                        listener.onSucceed((T) reply);
                });
            } catch (Exception e) {
                main.post(() -> {
                    // The APM report runs even when the listener is skipped, and it runs on the
                    // main thread.
                    reportFailure(url, e);
                    if (!lifecycle.isDestroyed())
                        listener.onFail(e);
                });
            }
        }).start();
    }

    private Object send(String url, Type type) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            // A request with no json fails here with a NullPointerException, which reaches onFail
            // like any other error.
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        // Any status other than 200, even another success code, becomes an IOException, and the
        // body is not read.
        if (status != 200)
            throw new IOException("HTTP " + status + " from " + url);
        try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            // Gson maps the body to the listener's type; with Object.class it gives plain maps,
            // lists and Doubles.
            return new Gson().fromJson(in, type);
        }
    }

    // The type argument of the listener's OnHttpListener, through any HttpCallback around it.
    private static Type replyType(OnHttpListener<?> listener) {
        // HttpCallback's own interface names only its type variable, so the wrapped listener is
        // asked instead, through any depth of wrapping.
        if (listener instanceof HttpCallback)
            return replyType(((HttpCallback<?>) listener).listener);
        // An anonymous OnHttpListener<HttpData<String>> gives HttpData<String>. A lambda or a raw
        // class has no parameterized interface and falls through to Object.
        for (Type type : listener.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType)
                return ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        return Object.class;
    }

    // A failed request goes to the APM report as "native-action-apm".
    private static void reportFailure(String url, Exception e) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("url", url);
        // String.valueOf turns a null message into the text "null" rather than a null entry.
        extra.put("error", String.valueOf(e.getMessage()));
        extra.put("method", "POST");
        extra.put("time", System.currentTimeMillis());
        ActionCenter.getInstance().doNativeAction(new Action("native-action-apm", extra, null));
    }
}
