// Stand-in for the device's OAID service, which can't be had here:
// the device id is a UUID made once and kept in SharedPreferences.
package oaidsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OaidSdk {
    public static String getOaid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("oaid_sdk", Context.MODE_PRIVATE);
        String oaid = preferences.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            preferences.edit().putString("oaid", oaid).apply();
        }
        return oaid;
    }
}
