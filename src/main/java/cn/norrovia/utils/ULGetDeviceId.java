package cn.norrovia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ULGetDeviceId {

    /**
     * An id made on the first call and kept, so that it stays the same for this install.
     */
    public static String getUserId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("ul_device_id", Context.MODE_PRIVATE);
        String userId = preferences.getString("userId", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            preferences.edit().putString("userId", userId).apply();
        }
        return userId;
    }
}
