/*
 * Receives SDK actions by name and turns them into reports. onAction and onNativeAction send each
 * registered action string to a method that reads its extra map through SafeMap. That method
 * either hands the data to the shared logWriter or builds a request object and posts it with
 * EasyHttp. Two flags stored in preferences guard activation: "firstCheck" lets checkFirstLaunch
 * call reportSdkActive only while it is unset, and activeKey stops sendActiveEvent once the server
 * has answered with data "success". APM error reports reuse gameInfo and clientInfo, which
 * initCommonInfo builds lazily once, so configuration read on that first call is kept for later
 * reports.
 */
package com.lanbero.htlog;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.alipay.g.a;
import com.alipay.g.c;
import com.alipay.g.d;
import com.alipay.g.f;
import com.alipay.g.g;
import com.alipay.g.i;
import com.google.gson.internal.LinkedTreeMap;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.action.ActivityCallback;
import com.lanbero.gamesdk.common.beans.HTLog;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.HttpCallback;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运营数据上报
 * 非原生数据使用传入参数上报
 * 原生数据直接从原生获取数据上报
 */
public class LogActionResponse extends ActionResponse implements ActivityCallback {

    //APM上报的游戏信息
    public JSONObject gameInfo;
    //APM上报的客户端信息
    public JSONObject clientInfo;
    //日志TAG
    public final String logTag = "LogActionResponse";
    //sdk激活存储key
    public final String activeKey = "sdk_active";
    //日志writer
    public final d logWriter;

    /**
     * Explanation of needing existence constructors modifiers as public
     *
     * @throws ActionResponse.SingletonException
     */
    public LogActionResponse() throws ActionResponse.SingletonException {
        // One writer per instance; every path that buffers logs or sets the account id goes
        // through this same object.
        logWriter = new d(1000);
    }

    /**
     * 设置玩家id
     *
     * @param out    the instance
     * @param action action
     */
    public static void runUserAccount(LogActionResponse out, Action action) {
        // Static bridge so the UI-thread Runnable in onAction can reach the instance captured as
        // LogActionResponse.this.
        out.setUserAccountId(action);
    }

    /**
     * Explanation of gets the instance.
     *
     * @return ActionResponse the instance
     */
    public static LogActionResponse getInstance() {
        try {
            // Returns null instead of throwing when the base-class lookup fails, so callers such
            // as registerAction get null in that case.
            return ActionResponse.getInstance(LogActionResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Application on create.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * Application on resume.
     *
     * @param act the act
     */
    @Override
    public void onResume(Activity act) {
    }

    /**
     * Application on pause.
     *
     * @param act the act
     */
    @Override
    public void onPause(Activity act) {
    }

    /**
     * Application on request permissions result.
     *
     * @param requestCode  the request code
     * @param permissions  the permissions
     * @param grantResults the grant results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 10018 triggers the activation report, and results for other codes are
        // ignored here; sendActiveEvent still returns early once activation has been stored as
        // confirmed.
        if (requestCode == 10018) {
            reportSdkActive();
        }
    }

    /**
     * Application on activity result.
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * If callback returns true, this event is dropped and not propagated to other callbacks
     *
     * @param keyCode is the Android keycode.
     * @param event   is the KeyEvent for this key.
     * @return true if it handled the event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Never consumes key events, so they keep going to other callbacks.
        return false;
    }

    /**
     * Application on destroy.
     */
    @Override
    public void onDestroy() {
    }

    /**
     * Register action.
     */
    @Override
    public void registerAction() {
        // Every name below maps to the same singleton: onAction handles the three plain names and
        // onNativeAction the six "native-" names, so a new name also needs a case in the matching
        // switch before it does anything here.
        LogActionResponse out = getInstance();
        ActionCenter.getInstance().addAction("htlog-report", out);
        ActionCenter.getInstance().addAction("user_account_id", out);
        ActionCenter.getInstance().addAction("report_log_post", out);
        ActionCenter.getInstance().addAction("native-game-init", out);
        ActionCenter.getInstance().addAction("native-htlog", out);
        ActionCenter.getInstance().addAction("native-applog-register", out);
        ActionCenter.getInstance().addAction("native-applog-pay", out);
        ActionCenter.getInstance().addAction("native-event-active", out);
        ActionCenter.getInstance().addAction("native-action-apm", out);
    }

    /**
     * 检查应用启动上报
     */
    public final void checkFirstLaunch() {
        // Defaults to true when no value is stored yet, and the flag is cleared before reporting,
        // so this method will not call reportSdkActive again even if that report fails; success is
        // tracked separately under activeKey.
        boolean firstLaunch = Utils.getPreBoolean("firstCheck", true);
        if (firstLaunch) {
            Utils.putPreBoolean("firstCheck", false);
            reportSdkActive();
        }
    }

    /**
     * 原生数据上报
     *
     * @param action the action
     */
    public final void reportLogs(Action action) {
        // Reads "logs" as a list, with an empty list as the default, and passes the whole list to
        // logWriter.a in one call.
        ArrayList<Object> logs = SafeMap.transformTo(action.extra, "logs", new ArrayList<>());
        if (logs != null && this.logWriter != null) {
            this.logWriter.a(logs);
        }
    }

    /**
     * Builds an HTLog from loose fields in extra, returning early without writing anything when
     * extra is missing.
     */
    public final void reportHtLog(Action action) {
        HTLog htLog = new HTLog();
        Map<String, Object> extra = action.extra;
        if (extra == null)
            return;
        htLog.eventType = SafeMap.transformTo(extra, "eventType", null);
        htLog.eventName = SafeMap.transformTo(extra, "eventName", null);
        // A missing, zero or negative logType becomes 2; for example -1 becomes 2, while 5 stays
        // 5.
        int logType = SafeMap.transformTo(extra, "logType", 0);
        htLog.logType = logType > 0 ? logType : 2;
        // The defaults for property and extra are empty maps, a LinkedHashMap for property, which
        // keeps insertion order, and a HashMap for extra.
        htLog.property = SafeMap.transformTo(extra, "property", new LinkedHashMap());
        htLog.extra = SafeMap.transformTo(extra, "extra", new HashMap());

        if (this.logWriter != null)
            this.logWriter.b(htLog);
    }

    /**
     * Native callers pass a ready HTLog under "htlog"; a null action, a missing map or any other
     * value type is dropped without a reply.
     */
    public final void reportHtLogObject(Action action) {
        if (action == null)
            return;
        Map<String, Object> extra = action.extra;
        if (extra == null)
            return;
        Object temp = extra.get("htlog");
        if (!(temp instanceof HTLog))
            return;
        HTLog htLog = (HTLog) temp;
        if (this.logWriter != null)
            this.logWriter.b(htLog);
    }

    /**
     * 设置玩家id
     *
     * @param action action
     */
    public final void setUserAccountId(Action action) {
        // Without a writer it replies with error code 10004 and the text StrUtils gives for it,
        // instead of success.
        if (logWriter != null) {
            Map<String, Object> extra = action.extra;
            // userAccountId is read as a String with a null default and isForce defaults to false;
            // both reach the writer before the success reply is sent.
            final String userAccountId = SafeMap.transformTo(extra, "userAccountId", null, String.class);
            boolean isForce = SafeMap.transformTo(extra, "isForce", Boolean.FALSE);
            this.logWriter.a(userAccountId);
            this.logWriter.a(isForce);
            replyActionSuccess("user_account_id", action.getTag());
        } else {
            replyActionError("user_account_id", action.getTag(), 10004, StrUtils.getString(10004));
        }
    }

    public final void startAppLog() {
        // A null or empty AppLogKey skips new f().a(), since TextUtils.isEmpty is true for both.
        String logKey = AppSDK.getInstance().getAppSDKConfig().AppLogKey;
        if (!TextUtils.isEmpty(logKey)) {
            new f().a();
        }
    }

    /**
     * 注册用户上报
     *
     * @param action action
     */
    public final void reportRegisterEvent(Action action) {
        // "type" defaults to "" when absent and is passed on as the channel to i.a.
        String channel = SafeMap.transformTo(action.extra, "type", "");
        new i().a(channel);
    }

    /**
     * 付费数据上报
     *
     * @param action action
     */
    public final void reportPayment(Action action) {
        // A missing extra map means nothing is reported.
        Map<String, Object> extra = action.extra;
        if (extra != null) {
            String type = SafeMap.transformTo(extra, "type", "");
            boolean state = SafeMap.transformTo(extra, "state", Boolean.FALSE);
            String orderId = SafeMap.transformTo(extra, "orderId", "");
            // money is read as an int defaulting to 0, passed through Utils.handleMoney, and the
            // result goes to g together with type, orderId and state.
            int money = SafeMap.transformTo(extra, "money", 0);
            money = Utils.handleMoney(money);
            new g(type, money, orderId, state).a();
        }
    }

    /**
     * 分发上报相关action
     *
     * @param action action
     */
    @Override
    public void onAction(Action action) {
        switch (action.action) {
            case "htlog-report":
                reportLogs(action);
                break;
            case "report_log_post":
                reportHtLog(action);
                break;
            case "user_account_id":
                // user_account_id is run on the activity's UI thread, while the two log actions
                // run on whichever thread calls onAction.
                AppSDK.getInstance().actContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        runUserAccount(LogActionResponse.this, action);
                    }
                });
                break;
        }

    }

    /**
     * 分发原生action
     *
     * @param action action
     */
    @Override
    public void onNativeAction(Action action) {
        switch (action.action) {
            case "native-game-init":
                startAppLog();
                break;
            case "native-applog-register":
                reportRegisterEvent(action);
                break;
            case "native-htlog":
                reportHtLogObject(action);
                break;
            case "native-applog-pay":
                reportPayment(action);
                break;
            case "native-event-active":
                checkFirstLaunch();
                break;
            case "native-action-apm":
                // Exceptions from APM reporting are caught and printed, so they do not leave
                // onNativeAction.
                try {
                    reportApmError(action);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    /**
     * 上报激活事件
     */
    public final void reportSdkActive() {
        sendActiveEvent();
    }

    /**
     * 发送激活事件
     */
    public final void sendActiveEvent() {
        if (this.logWriter == null)
            return;

        // Once activeKey holds true, which only a "success" reply sets, no further activation work
        // is done, including the traffic event below.
        boolean active = Utils.getPreBoolean(activeKey, false);
        if (active) {
            return;
        }

        // Logs "sdk_event_liuliang" with the OAID plus the Utils.getUniqueIDsMap entries through
        // HTLogUtils before the HTTP request, again on each call until activation is confirmed.
        Map<String, Object> liuLiang = new HashMap<>();
        liuLiang.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
        liuLiang.putAll(Utils.getUniqueIDsMap(AppSDK.getInstance().getActContext()));
        HTLogUtils.htLogEvent("sdk_event_liuliang", liuLiang, null);

        Map<String, Object> map = new HashMap<>();
        // Fixed fields: logType 1000, an empty idfa, and sysInfo as a JSON string such as
        // {"system":"Android"} rather than a nested object.
        map.put("logType", 1000);
        map.put("idfa", "");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("system", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("sysInfo", jsonObject.toString());

        // A null OAID is sent as "", while androidId and game_channel go through String.valueOf,
        // so a null there becomes the text "null".
        if (AppSDK.getInstance().getAppSDKConfig().OAID == null) {
            map.put("oaid", "");
        } else {
            map.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
        }
        map.put("androidId", String.valueOf(AppSDK.getInstance().getAppSDKConfig().AndroidID));
        map.put("game_channel", String.valueOf(AppSDK.getInstance().getAppSDKConfig().Channel));
        map.put("#os_version", Build.VERSION.RELEASE);
        map.put("#os", "android");
        map.put("#device_model", Build.MODEL);
        map.put("packageName", AppSDK.getInstance().getActContext().getPackageName());
        // Unique IDs are added last, so any key they share with the fields above replaces that
        // earlier value.
        map.putAll(Utils.getUniqueIDsMap(AppSDK.getInstance().getActContext()));

        // The same map feeds both the request object c(map) and the JSON body.
        String json = Utils.mapToJson(map);
        com.lanbero.gamesdk.common.logs.Log.d(logTag, "json = " + json);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                .api(new c(map))
                .json(json)
                .request(new HttpCallback<LinkedTreeMap>(new OnHttpListener<LinkedTreeMap>() {
                    @Override
                    public void onSucceed(LinkedTreeMap result) {
                        // Only a data field whose string form equals "success" marks activation;
                        // other replies and failures leave the flag unset, so the next call tries
                        // again.
                        Object dataObj = result.get("data");
                        String data = dataObj == null ? null : dataObj.toString();
                        if (data != null && data.equals("success")) {
                            Utils.putPreBoolean(activeKey, true);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        e.printStackTrace();
                        com.lanbero.gamesdk.common.logs.Log.d(logTag, e.getMessage());
                    }
                }));

    }

    /**
     * Requests whose url ends in "/apm/api/v1/collect" are not reported, which keeps failures at
     * that endpoint from producing further reports; an empty url is still reported.
     */
    public final void reportApmError(Action action) {
        String url = SafeMap.transformTo(action.extra, "url", "");
        if (!TextUtils.isEmpty(url)) {
            if (url.endsWith("/apm/api/v1/collect")) {
                return;
            }
        }
        String error = SafeMap.transformTo(action.extra, "error", "");
        String method = SafeMap.transformTo(action.extra, "method", "");
        // time defaults to 0 and goes into "ts" unchanged.
        long time = SafeMap.transformTo(action.extra, "time", 0L);
        // Must run before the body is built, since gameInfo and clientInfo are read below.
        initCommonInfo();

        JSONObject user = new JSONObject();
        try {
            // If the platform id cannot be read, user is sent as an empty object.
            user.put("userId", Utils.getPlateFormId());
        } catch (Exception ex) {
        }

        JSONArray logs = new JSONArray();
        try {
            // Each report holds a single "res-err" block with status fixed at 500 and the url in
            // both ext.url and res.
            JSONObject block = new JSONObject();
            block.put("type", "res-err");
            JSONObject ext = new JSONObject();
            ext.put("method", method);
            ext.put("status", 500);
            ext.put("msg", error);
            ext.put("url", url);
            block.put("ext", ext);
            block.put("res", url);
            block.put("ts", time);
            logs.put(block);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        JSONObject bodyObj = new JSONObject();
        try {
            bodyObj.put("game", gameInfo);
            bodyObj.put("client", clientInfo);
            bodyObj.put("user", user);
            bodyObj.put("logs", logs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The result is only logged under "apm_tag"; nothing is retried on failure.
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                .api(new a())
                .json(bodyObj.toString())
                .request(new OnHttpListener<HttpData<String>>() {
                    @Override
                    public void onSucceed(HttpData<String> data) {
                        Log.i("apm_tag", "onSucceed: APM");
                    }

                    @Override
                    public void onFail(Exception e) {
                        Log.i("apm_tag", "onFail: apm");
                    }
                });
    }

    public final void initCommonInfo() {
        // gameInfo serves as the built marker, so both objects are filled once per instance and
        // later config changes are not picked up.
        if (gameInfo != null)
            return;

        gameInfo = new JSONObject();
        clientInfo = new JSONObject();
        try {
            gameInfo.put("gameId", AppSDK.getInstance().getAppSDKConfig().GameID);
            gameInfo.put("version", AppSDK.getInstance().getAppSDKConfig().GameVersion);
            // env 0 maps to "Prod" and any other value to "Test".
            gameInfo.put("env", (AppSDK.getInstance().getAppSDKConfig().env == 0 ? "Prod" : "Test"));

            clientInfo.put("version", AppSDK.getInstance().getAppSDKConfig().GameVersion);
            clientInfo.put("system", "Android " + Build.VERSION.RELEASE);
            clientInfo.put("platform", "Android");
            clientInfo.put("sdk", AppSDK.getInstance().getAppSDKConfig().SdkVersion);
            clientInfo.put("model", Build.MODEL);
            // netType is always the literal "unknown".
            clientInfo.put("netType", "unknown");
            clientInfo.put("brand", Build.BRAND);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
