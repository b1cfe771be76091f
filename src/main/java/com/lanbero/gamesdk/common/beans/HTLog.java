/*
 * One log record. Gson writes its fields by name into the JSON batch that the log writer posts.
 */
package com.lanbero.gamesdk.common.beans;

import java.util.Map;

public class HTLog {
    public String eventType;
    public String eventName;
    public int logType;
    public Map<String, Object> property;
    public Map<String, Object> extra;
}
