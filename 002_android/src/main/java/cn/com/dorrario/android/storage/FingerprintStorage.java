/*
 * Keeps the device fingerprint record in the private "FINGERPRINT" preferences file under a key of
 * the same name. saveFingerprint writes one '#'-joined record, loadFingerprint returns the raw
 * record, and clearFingerprint removes it. The static prefs field is reassigned by each write or
 * clear.
 */
package cn.com.dorrario.android.storage;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.dorrario.android.obj.FingerprintResponse;
import cn.com.dorrario.android.utilities.Logger;

/**
 * 存储设备ID 工具
 *
 */

public class FingerprintStorage {

    private static SharedPreferences prefs;

    /**
     * 读取已存储的设备指纹
     */
    public static String loadFingerprint(Context context) {
        // Returns the whole record, not just the fingerprint, and returns an empty string when
        // nothing is stored.
        return context.getApplicationContext()
                .getSharedPreferences("FINGERPRINT", Context.MODE_PRIVATE)
                .getString("FINGERPRINT", "");
    }

    /**
     * fingerprint 存储
     */
    public static void saveFingerprint(Context context,
                                          FingerprintResponse fingerprintResponse) {
        if (context != null ) {
            // Unlike clearFingerprint, this uses the given context directly, but the file name is
            // the same, so both reach the same record.
            prefs = context.getSharedPreferences("FINGERPRINT", Context.MODE_PRIVATE);
            if (fingerprintResponse != null) {
                String deviceIdTrusted = fingerprintResponse.getFingerprint();
                long expTime = fingerprintResponse.getExpireTime();
                long createTime = System.currentTimeMillis();
                String version = "3.3.2".replace(".", "");
                // The record is written only when the fingerprint is non-empty and the expiry is
                // positive; otherwise a warning is logged and the existing record stays.
                if ( deviceIdTrusted != null && !deviceIdTrusted.isEmpty()) {
                    if (expTime > 0) {
                        SharedPreferences.Editor ed = prefs.edit();
                        // The format is fingerprint#expTime#version#createTime, for example
                        // "abc#600000#332#" followed by the current milliseconds.
                        // FingerprintValidator reads these fields back.
                        ed.putString("FINGERPRINT", deviceIdTrusted +
                                "#" + expTime + "#" + version + "#" + createTime);
                        // apply() writes to disk asynchronously, so the method returns before the
                        // write finishes.
                        ed.apply();
                    } else {
                        Logger.warn("Fingerprint Store Failed -> expTime is Illegal");
                    }
                } else {
                    Logger.warn("Fingerprint Store Failed -> deviceID is empty");
                }
            } else {
                Logger.warn("Fingerprint Store Failed -> response is empty");
            }
        } else {
            Logger.warn("Fingerprint Store Failed -> context is empty");
        }

    }

    /**
     * 清除设备ID
     */
    public static void clearFingerprint(Context context) {
        if (context != null) {
            prefs = context.getApplicationContext()
                    .getSharedPreferences("FINGERPRINT", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            ed.remove("FINGERPRINT");
            ed.apply();
        } else {
            Logger.warn("Fingerprint Remove Failed -> context is empty");
        }

    }
}
