/*
 * Wraps an SDK event in an HTLog and sends it as a native action, so the event is recorded only if
 * a module has registered native-htlog.
 */
package com.lanbero.gamesdk.common.utils;

import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.beans.HTLog;

import java.util.HashMap;
import java.util.Map;

public class HTLogUtils {
    // SDK code's way to log an event: it reaches the log writer through "native-htlog".
    public static void htLogEvent(String eventName, Map<String, Object> property, Map<String, Object> extra) {
        HTLog htLog = new HTLog();
        htLog.eventType = "event";
        htLog.eventName = eventName;
        // Every event sent from here has logType 2 and eventType "event"; property and extra pass
        // through as given, null included.
        htLog.logType = 2;
        htLog.property = property;
        htLog.extra = extra;
        Map<String, Object> map = new HashMap<>();
        map.put("htlog", htLog);
        ActionCenter.getInstance().doNativeAction(new Action("native-htlog", map, null));
    }
}
