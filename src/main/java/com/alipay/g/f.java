/*
 * Starts AppLog with the key and channel from the config, so AppSDK.init must have run before a()
 * is called.
 */
package com.alipay.g;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.AppSDKConfig;

import applog.AppLog;

// starts AppLog
public class f {
    public void a() {
        AppSDKConfig config = AppSDK.getInstance().getAppSDKConfig();
        AppLog.start(AppSDK.getInstance().getActContext(), config.AppLogKey, config.Channel);
    }
}
