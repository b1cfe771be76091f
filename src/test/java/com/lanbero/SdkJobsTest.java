/*
 * Checks each SDK job end to end. Every test starts AppSDK against a fresh SdkServer, drives
 * actions either as the game or as SDK code, and then waits for the requests the server recorded.
 * Robolectric's main looper stays paused, so the helpers advance it by hand; HTTP runs on real
 * threads, so they also sleep. The singletons persist between start calls within a test, so a
 * second start shows what a repeated init does.
 */
package com.lanbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.AppSDKConfig;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

// Each job as the game runs it: AppSDK.init, then actions through ActionCenter, against the stand-in server.
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    /**
     * These paths are relative to the server root; a prefix passed to start moves every request
     * under it.
     */
    private static final String ACTIVE = "sdk/api/v1/active", LOGS = "htlog/api/v1/report", APM = "apm/api/v1/collect";
    private SdkServer server;
    private AppSDKConfig config;

    /**
     * A prefix such as x/ makes activation fail, as the test that uses it expects, while the
     * server still records what reached it.
     */
    private void start(String path, String appLogKey) throws Exception {
        server = new SdkServer();
        config = new AppSDKConfig();
        config.ServerUrl = server.url() + path;
        config.GameID = "g1";
        config.Channel = "c1";
        config.AppLogKey = appLogKey;
        AppSDK.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get(), config);
    }

    // started, with the activation confirmed and the first batch of logs sent
    private void started() throws Exception {
        start("", null);
        flushLogs();
        // Later tests therefore find their own batch at index 1 of the server's log records.
        waitFor(() -> Utils.getPreBoolean("sdk_active", false) && server.received(LOGS).size() == 1);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, for about five seconds, running tasks that are
        // already due between checks. On timeout it returns silently and leaves the next assertion
        // to fail.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // gives a request that should not come the time to come
    private static void settle() throws InterruptedException {
        // Half a second of real time is the whole allowance, so an assertion of zero only catches
        // a request that comes this soon.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // lets the log writer's delay pass
    @After
    public void flushLogs() {
        // One second of looper time is enough to fire the log writer's timer. As @After, it also
        // sends any batch still pending once each test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private JSONArray nextBatch() throws Exception {
        flushLogs();
        // Index 0 is the start-up batch, so the second recorded body is the batch under test.
        waitFor(() -> server.received(LOGS).size() == 2);
        return new JSONObject(server.received(LOGS).get(1)).getJSONArray("logs");
    }

    private static void send(String name, Map<String, Object> extra, boolean fromGame) {
        // Every test action carries the tag t1, and the Map.of argument is copied into a writable
        // HashMap.
        Action action = new Action(name, new HashMap<>(extra), "t1");
        if (fromGame)
            ActionCenter.getInstance().doAction(action);
        else
            ActionCenter.getInstance().doNativeAction(action);
    }

    @Test
    public void init_activatesOnceWithTheDeviceOaid() throws Exception {
        started();
        // The OAID is expected to be filled into the config during init.
        assertNotNull(config.OAID);
        JSONObject activation = new JSONObject(server.received(ACTIVE).get(0));
        assertEquals(config.OAID, activation.getString("oaid"));
        assertEquals("c1", activation.getString("game_channel"));
        assertTrue(server.received(LOGS).get(0).contains("sdk_event_liuliang"));

        String oaid = config.OAID;
        // A second init on the same singletons must neither activate again nor change the OAID.
        // The server is new, so the count of zero covers only this start.
        start("", null);
        settle();
        assertEquals(oaid, config.OAID);
        assertEquals(0, server.received(ACTIVE).size());
    }

    @Test
    public void failedActivation_isReportedAndResentOnPermission10018UntilConfirmed() throws Exception {
        start("x/", null);
        waitFor(() -> server.received("x/" + APM).size() == 1);
        // The url inside the APM report is the full failed URL: the base with its prefix, plus the
        // activation path.
        JSONObject ext = new JSONObject(server.received("x/" + APM).get(0)).getJSONArray("logs").getJSONObject(0).getJSONObject("ext");
        assertEquals(config.ServerUrl + ACTIVE, ext.getString("url"));

        // Repairs the base URL and then sends permission results: code 1 must do nothing, and
        // 10018 must resend the activation.
        config.ServerUrl = server.url();
        AppSDK.getInstance().onRequestPermissionsResult(1, new String[0], new int[0]);
        AppSDK.getInstance().onRequestPermissionsResult(10018, new String[0], new int[0]);
        waitFor(() -> Utils.getPreBoolean("sdk_active", false));
        // A further 10018 after sdk_active is stored must not send again, so the server holds
        // exactly one activation.
        AppSDK.getInstance().onRequestPermissionsResult(10018, new String[0], new int[0]);
        settle();
        assertEquals(1, server.received(ACTIVE).size());
        // the failed APM upload itself is not reported again
        assertEquals(1, server.received("x/" + APM).size());
    }

    @Test
    public void apmAction_reportsTheError() throws Exception {
        started();
        // time is sent as the Double 1.7E12, and the report must carry it as the whole millisecond
        // value in ts.
        send("native-action-apm", Map.of("url", "http://127.0.0.1:1/pay", "error", "boom", "time", 1.7E12), false);
        waitFor(() -> server.received(APM).size() == 1);
        JSONObject report = new JSONObject(server.received(APM).get(0));
        // env is left at 0, and the report is expected to show it as Prod.
        assertEquals("Prod", report.getJSONObject("game").getString("env"));
        JSONObject log = report.getJSONArray("logs").getJSONObject(0);
        assertEquals(1700000000000L, log.getLong("ts"));
        assertEquals("boom", log.getJSONObject("ext").getString("msg"));
    }

    @Test
    public void userAccountId_repliesAndSendsTheQueueAtOnceWithTheId() throws Exception {
        started();
        List<String> replies = new ArrayList<>();
        ActionCenter.getInstance().setReplyListener((action, tag, code, msg) -> replies.add(action + " " + tag + " " + code));
        send("report_log_post", Map.of("eventName", "e1"), true);
        send("user_account_id", Map.of("userAccountId", "u1", "isForce", true), true);
        // Only user_account_id replies, and it does so before doAction returns; report_log_post
        // gives no reply.
        assertEquals(List.of("user_account_id t1 0"), replies);
        // waitFor runs only tasks that are already due, so this batch can arrive only through the
        // forced send, not through the timer.
        waitFor(() -> server.received(LOGS).size() == 2);
        assertEquals("u1", new JSONObject(server.received(LOGS).get(1)).getString("userAccountId"));
    }

    @Test
    public void htlogReport_sendsTheGamesLogsInOneBatch() throws Exception {
        started();
        send("htlog-report", Map.of("logs", new ArrayList<>(List.of(Map.of("n", "a"), Map.of("n", "b")))), true);
        assertEquals("[{\"n\":\"a\"},{\"n\":\"b\"}]", nextBatch().toString());
    }

    @Test
    public void reportLogPost_defaultsLogTypeAndMaps() throws Exception {
        started();
        // A logType of 0.0 and a missing logType must both become 2, empty property and extra maps
        // must be added, and 5.0 must become the integer 5. Batch order follows send order.
        send("report_log_post", Map.of("logType", 0.0), true);
        send("report_log_post", Map.of(), true);
        send("report_log_post", Map.of("logType", 5.0), true);
        JSONArray batch = nextBatch();
        assertEquals("{\"logType\":2,\"property\":{},\"extra\":{}}", batch.getJSONObject(1).toString());
        assertEquals(2, batch.getJSONObject(0).getInt("logType"));
        assertEquals(5, batch.getJSONObject(2).getInt("logType"));
    }

    @Test
    public void nativeHtlog_sendsSdkEventsAndIgnoresOtherValues() throws Exception {
        started();
        // A native-htlog whose value is not an HTLog must add nothing, so the batch holds only the
        // htLogEvent record.
        send("native-htlog", Map.of("htlog", "not a log"), false);
        HTLogUtils.htLogEvent("sdk_event", Map.of("k", "v"), null);
        JSONArray batch = nextBatch();
        assertEquals(1, batch.length());
        assertEquals("v", batch.getJSONObject(0).getJSONObject("property").getString("k"));
    }

    @Test
    public void appLog_startsWithAKeyAndReportsRegisterAndPay() throws Exception {
        // The first start has no AppLog key, so only the second start must reach AppLog.
        start("", null);
        start("", "key1");
        send("native-applog-register", Map.of("type", "phone"), false);
        send("native-applog-register", Map.of(), false);
        // An Integer 600 and a Double 600.0 must both give money 6, and a missing type must give
        // an empty register method.
        send("native-applog-pay", Map.of("type", "alipay", "money", 600, "orderId", "o1", "state", true), false);
        send("native-applog-pay", Map.of("type", "alipay", "money", 600.0, "orderId", "o1", "state", true), false);
        List<String> logs = new ArrayList<>();
        // Cuts the Activity's class name out of the start lines, so only the key and channel are
        // compared.
        ShadowLog.getLogsForTag("AppLog").forEach(log -> logs.add(log.msg.replaceAll("^start \\S+", "start")));
        assertEquals(List.of("start key=key1 channel=c1", "register method=phone", "register method=",
                "purchase type=alipay money=6 orderId=o1 success=true",
                "purchase type=alipay money=6 orderId=o1 success=true"), logs);
    }
}
