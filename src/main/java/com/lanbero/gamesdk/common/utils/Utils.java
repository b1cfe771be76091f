/*
 * Small helpers for the SDK's private preferences file, device ids, JSON and money. The preference
 * and platform-id helpers read through AppSDK, so AppSDK.init must have run first.
 */
package com.lanbero.gamesdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.gson.Gson;
import com.lanbero.gamesdk.common.AppSDK;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Utils {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("gamesdk", Context.MODE_PRIVATE);
    }

    public static boolean getPreBoolean(String key, boolean def) {
        return preferences(AppSDK.getInstance().getActContext()).getBoolean(key, def);
    }

    public static void putPreBoolean(String key, boolean value) {
        preferences(AppSDK.getInstance().getActContext()).edit().putBoolean(key, value).apply();
    }

    // The device's ids: the Android id and a UUID made once and kept.
    public static Map<String, Object> getUniqueIDsMap(Context context) {
        SharedPreferences preferences = preferences(context);
        // The uuid is made on the first call and stored; this call returns the new value at once,
        // and later calls read the stored one.
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).apply();
        }
        Map<String, Object> ids = new HashMap<>();
        // The Android id is read fresh on every call and is not stored.
        ids.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        ids.put("uuid", uuid);
        return ids;
    }

    public static String mapToJson(Map<String, Object> map) {
        return new Gson().toJson(map);
    }

    public static String getPlateFormId() {
        return AppSDK.getInstance().getAppSDKConfig().PlateFormId;
    }

    // fen to whole yuan
    public static int handleMoney(int money) {
        // Integer division drops the remainder: 699 gives 6, and 99 gives 0.
        return money / 100;
    }
}
