/*
 * One request, made of a name, its values and a tag. A handler passes the tag back in its reply so
 * the game can match the answer to the request.
 */
package com.lanbero.gamesdk.common.action;

import java.util.Map;

public class Action {
    public String action;
    public Map<String, Object> extra;
    private final String tag;

    public Action(String action, Map<String, Object> extra, String tag) {
        this.action = action;
        this.extra = extra;
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
