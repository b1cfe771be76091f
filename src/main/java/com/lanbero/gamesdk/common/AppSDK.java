/*
 * Holds the SDK's shared state: the game's Activity, its config and the modules found at start.
 * init fills in the config's Android id, loads each listed module by class name, and lets each one
 * register its actions with ActionCenter. Only then does it fire the start-up native actions,
 * which therefore find their handlers. Most SDK code reads the Activity and config from here, so
 * init must come first.
 */
package com.lanbero.gamesdk.common;

import android.app.Activity;
import android.provider.Settings;

import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.action.ActivityCallback;
import com.lanbero.gamesdk.common.logs.Log;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class AppSDK {

    // the plug-in modules, created when they are on the class path
    private static final String[] MODULES = {"com.lanbero.htlog.LogActionResponse", "com.lanbero.oaid.OAIDActionResponse"};
    private static final AppSDK instance = new AppSDK();

    public Activity actContext;
    private AppSDKConfig appSDKConfig;
    /**
     * A LinkedHashSet keeps load order for callbacks. It also holds each module once when init
     * runs again, since getInstance then returns the same object.
     */
    private final Set<ActionResponse> modules = new LinkedHashSet<>();

    public static AppSDK getInstance() {
        return instance;
    }

    public Activity getActContext() {
        return actContext;
    }

    public AppSDKConfig getAppSDKConfig() {
        return appSDKConfig;
    }

    // the Activity that requests are tied to
    public Activity getActivityLifecycle() {
        return actContext;
    }

    public void init(Activity activity, AppSDKConfig config) {
        actContext = activity;
        appSDKConfig = config;
        // An Android id set by the game is kept; only a null one is read from the device.
        if (config.AndroidID == null)
            config.AndroidID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        for (String name : MODULES) {
            try {
                // On a second init, getInstance returns the existing object, so registerAction
                // runs again on that same module.
                ActionResponse module = ActionResponse.getInstance(Class.forName(name).asSubclass(ActionResponse.class));
                module.registerAction();
                modules.add(module);
            } catch (Exception e) {
                Log.d("AppSDK", name + " not loaded: " + e);
            }
        }
        // These are sent after every module has registered; ActionCenter drops any of them that
        // has no handler, without an error.
        for (String name : new String[]{"native-oaid", "native-game-init", "native-event-active"})
            ActionCenter.getInstance().doNativeAction(new Action(name, new HashMap<>(), null));
    }

    // The game's Activity forwards its permission results here.
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ActionResponse module : modules) {
            if (module instanceof ActivityCallback)
                ((ActivityCallback) module).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
