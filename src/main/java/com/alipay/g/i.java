/*
 * Reports a registration to AppLog, passing the channel argument as the method.
 */
package com.alipay.g;

import applog.AppLog;

// the AppLog register report
public class i {
    public void a(String channel) {
        AppLog.onRegister(channel);
    }
}
