/*
 * Reads the OAID through OaidSdk on the calling thread and passes it to the listener before
 * getDeviceIds returns.
 */
package com.lanbero.oaid;

import android.content.Context;

import oaidsdk.OaidSdk;

// Asks the OAID SDK for the device's ids and hands the OAID to its listener.
public class MsaOaidHelper {

    public interface OaidListener {
        void onOaid(String oaid);
    }

    private final OaidListener listener;

    public MsaOaidHelper(OaidListener listener) {
        this.listener = listener;
    }

    public void getDeviceIds(Context context) {
        listener.onOaid(OaidSdk.getOaid(context));
    }
}
