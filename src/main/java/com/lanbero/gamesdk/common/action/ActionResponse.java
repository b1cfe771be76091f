/*
 * Base class of the SDK modules. Each subclass may have one instance, which registers its action
 * names in registerAction and answers through the reply helpers. The constructor records the
 * instance under its runtime class, so getInstance finds it later and a second construction
 * throws.
 */
package com.lanbero.gamesdk.common.action;

import java.util.HashMap;
import java.util.Map;

public abstract class ActionResponse {

    public static class SingletonException extends Exception {
    }

    private static final Map<Class<?>, ActionResponse> instances = new HashMap<>();

    /**
     * Runs before the subclass's own constructor body, so the instance is recorded even if that
     * body then throws.
     */
    protected ActionResponse() throws SingletonException {
        synchronized (instances) {
            if (instances.containsKey(getClass()))
                throw new SingletonException();
            instances.put(getClass(), this);
        }
    }

    // The one instance of the class, made with its public no-arg constructor the first time.
    public static <T extends ActionResponse> T getInstance(Class<T> cls) throws Exception {
        synchronized (instances) {
            ActionResponse instance = instances.get(cls);
            // The constructor has already stored the new object, so nothing is put here. The class
            // needs a public no-arg constructor, or this call throws.
            return cls.cast(instance != null ? instance : cls.getConstructor().newInstance());
        }
    }

    public abstract void registerAction();

    public void onAction(Action action) {
    }

    public void onNativeAction(Action action) {
    }

    public void replyActionSuccess(String action, String tag) {
        ActionCenter.getInstance().reply(action, tag, 0, "success");
    }

    public void replyActionError(String action, String tag, int code, String msg) {
        ActionCenter.getInstance().reply(action, tag, code, msg);
    }
}
