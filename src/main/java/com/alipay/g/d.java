/*
 * Batches logs and posts them together to the log report path. The first log put into an empty
 * queue schedules one send on the main looper; later logs join that batch. A forced send goes out
 * at once and cancels the timer. The object's lock guards the queue and the account id, because
 * callers and the main looper both reach them.
 */
package com.alipay.g;

import android.os.Handler;
import android.os.Looper;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.beans.HTLog;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// The log writer: queued logs go out as one batch, delay ms after the first was queued.
public class d {
    private final long delay;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable is kept in a field so that removeCallbacks in send can cancel the exact
     * callback that queue posted.
     */
    private final Runnable sender = this::send;
    private final ArrayList<Object> queue = new ArrayList<>();
    private String userAccountId;

    public d(long delay) {
        this.delay = delay;
    }

    public void b(HTLog log) {
        queue(Collections.singletonList(log));
    }

    // raw logs from the game, each sent as it came
    public void a(ArrayList<Object> logs) {
        queue(logs);
    }

    public synchronized void a(String userAccountId) {
        this.userAccountId = userAccountId;
    }

    public void a(boolean isForce) {
        if (isForce)
            send();
    }

    private synchronized void queue(List<?> logs) {
        // Only the first log of a batch posts the timer. With a delay of 1000, logs queued at 0 ms
        // and 300 ms go out together at 1000 ms, and a log at 1200 ms starts a new timer that ends
        // at 2200 ms.
        if (queue.isEmpty())
            handler.postDelayed(sender, delay);
        queue.addAll(logs);
    }

    private synchronized void send() {
        // Drops any pending timer when a send is forced, so a batch started later gets its full
        // delay instead of firing on the old timer.
        handler.removeCallbacks(sender);
        if (queue.isEmpty())
            return;
        Map<String, Object> body = new HashMap<>();
        body.put("userAccountId", userAccountId);
        // The queue is copied before it is cleared so the body keeps the batch. The id is read at
        // send time, so an id set before a forced send goes out with that batch.
        body.put("logs", new ArrayList<>(queue));
        queue.clear();
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                .api(() -> "htlog/api/v1/report")
                .json(Utils.mapToJson(body))
                .request(new OnHttpListener<HttpData<String>>() {
                    @Override
                    public void onSucceed(HttpData<String> data) {
                    }

                    @Override
                    public void onFail(Exception e) {
                        // A failed batch is only logged: its logs were already cleared and are not
                        // queued again.
                        Log.d("HTLog", "logs not sent: " + e.getMessage());
                    }
                });
    }
}
