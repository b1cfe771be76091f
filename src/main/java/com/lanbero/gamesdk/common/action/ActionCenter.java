/*
 * Routes actions by name to the ActionResponse registered for that name, and passes replies back
 * to the game's single listener. Game actions call onAction and SDK actions call onNativeAction on
 * the same handler. An unknown name is dropped with no reply.
 */
package com.lanbero.gamesdk.common.action;

import java.util.HashMap;
import java.util.Map;

public class ActionCenter {

    // The game's listener for the replies of its actions; code 0 is success.
    public interface ReplyListener {
        void onReply(String action, String tag, int code, String msg);
    }

    private static final ActionCenter instance = new ActionCenter();
    private final Map<String, ActionResponse> responses = new HashMap<>();
    private ReplyListener replyListener;

    public static ActionCenter getInstance() {
        return instance;
    }

    public void addAction(String name, ActionResponse response) {
        // A later registration under the same name replaces the earlier handler.
        responses.put(name, response);
    }

    public void setReplyListener(ReplyListener listener) {
        replyListener = listener;
    }

    // from the game
    public void doAction(Action action) {
        ActionResponse response = responses.get(action.action);
        if (response != null)
            response.onAction(action);
    }

    // from SDK code
    public void doNativeAction(Action action) {
        ActionResponse response = responses.get(action.action);
        if (response != null)
            response.onNativeAction(action);
    }

    void reply(String action, String tag, int code, String msg) {
        // With no listener set, replies are dropped.
        if (replyListener != null)
            replyListener.onReply(action, tag, code, msg);
    }
}
