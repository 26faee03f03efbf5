/*
 * Gathers stable device properties into a string map, and collectData adds environment check
 * results from EnvValidate. collectData builds on collectInfo, so both share the same keys and the
 * same null handling.
 */
package cn.com.dorrario.android.collection;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

/**
 * 采集设备的稳定属性
 */
public class FingerprintCollector {

    private final Context context;

    public FingerprintCollector(Context context) {
        this.context = context;
    }

    /**
     * 设备信息（不含 null 值）
     */
    public Map<String, String> collectInfo(String partnerCode) {
        // Every Build and Settings value goes through put(), so a missing value such as a null
        // ANDROID_ID is stored as "" and its key is always present.
        Map<String, String> info = new HashMap<>();
        put(info, "brand", Build.BRAND);
        put(info, "manufacturer", Build.MANUFACTURER);
        put(info, "model", Build.MODEL);
        put(info, "device", Build.DEVICE);
        put(info, "product", Build.PRODUCT);
        put(info, "board", Build.BOARD);
        put(info, "hardware", Build.HARDWARE);
        put(info, "osVersion", Build.VERSION.RELEASE);
        put(info, "androidId", Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        put(info, "packageName", context.getPackageName());
        // Unlike the other keys, partnerCode is left out entirely when it is null or empty, so a
        // blank code adds no key at all.
        if (partnerCode != null && !partnerCode.isEmpty()) {
            info.put("partnerCode", partnerCode);
        }
        return info;
    }

    /**
     * 设备信息加上环境检测结果
     */
    public Map<String, String> collectData(String partnerCode) {
        // Starts from a fresh collectInfo map and adds three EnvValidate results under fixed keys.
        // These use plain put, so their values are whatever EnvValidate returns.
        Map<String, String> data = collectInfo(partnerCode);
        EnvValidate env = new EnvValidate(context);
        data.put("emulatorCode", env.buildEmulatorCode());
        data.put("rootCode", env.buildRootCode());
        data.put("hookTool", env.hasHookTool());
        return data;
    }

    /**
     * Maps null to "" before inserting, even though the HashMap itself would accept null.
     */
    private static void put(Map<String, String> map, String key, String value) {
        map.put(key, value == null ? "" : value);
    }
}
