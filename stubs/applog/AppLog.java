// Stand-in for the AppLog attribution SDK, an ad service that is not rebuilt here:
// each call only writes the event and its values to the Android log under the tag "AppLog".
package applog;

import android.app.Activity;
import android.util.Log;

public class AppLog {
    private static final String TAG = "AppLog";

    public static void start(Activity activity, String appKey, String channel) {
        Log.i(TAG, "start " + activity.getClass().getName() + " key=" + appKey + " channel=" + channel);
    }

    public static void onRegister(String method) {
        Log.i(TAG, "register method=" + method);
    }

    public static void onPurchase(String type, int money, String orderId, boolean success) {
        Log.i(TAG, "purchase type=" + type + " money=" + money + " orderId=" + orderId + " success=" + success);
    }
}
