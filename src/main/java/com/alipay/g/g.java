/*
 * Holds one purchase's values until a() hands them to AppLog.onPurchase. money is passed on
 * unchanged, so any change of unit must happen before construction.
 */
package com.alipay.g;

import applog.AppLog;

// the AppLog purchase report
public class g {
    private final String type;
    private final int money;
    private final String orderId;
    private final boolean success;

    public g(String type, int money, String orderId, boolean success) {
        this.type = type;
        this.money = money;
        this.orderId = orderId;
        this.success = success;
    }

    public void a() {
        AppLog.onPurchase(type, money, orderId, success);
    }
}
