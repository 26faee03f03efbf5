/*
 * Static checks on a stored fingerprint record and its parts: the expiry window, the SDK version
 * tag, the identifier format, and whether the app holds a permission. Each returns false rather
 * than throwing on bad input, and only isValidDfp logs why it failed.
 */
package cn.com.dorrario.android.collection;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.com.dorrario.android.utilities.Logger;

public class FingerprintValidator {
    public static boolean isSupported() {
        return true;
    }

    /**
     * expireTime is a duration added to createTime; both are decimal millisecond strings. For
     * example, expire "1000" with create set to now minus 500 gives true. A zero or negative
     * expire, or text that does not parse, gives false.
     */
    public static boolean isNotExpired(String expireTime, String createTime) {
        long expire = 0;
        long create = 0;
        try {
            expire = Long.parseLong(expireTime);
            create = Long.parseLong(createTime);
            if (expire > 0) {
                return (expire + create) > System.currentTimeMillis();
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    public static boolean isSameVersion(String version) {
        if (version != null && !version.isEmpty()) {
            // Compares against "332", the version with its dots removed, which is the same form
            // FingerprintStorage writes into the record.
            if (version.equals("3.3.2".replace(".", ""))) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    public static boolean isValidDfp(String deviceId) {
        if (deviceId == null) {
            Logger.warn("Validate Warning(Local DFP is null)");
            return false;
        } else if (deviceId.equals("")) {
            Logger.warn("Validate Warning(Local DFP is empty)");
            return false;
        } else if ((deviceId.length() != 32) && (deviceId.length() != 64)) {
            Logger.warn("Validate Warning(Local DFP format illegal)");
            return false;
        } else {
            return true;
        }
    }

    static boolean hasPermission(Context context, String permission) {
        // A null context, or a null or empty permission, gives false. Otherwise the check is made
        // for this app's own package name.
        if (context != null && permission != null && !permission.isEmpty()) {
            PackageManager localPackageManager = context.getApplicationContext()
                    .getPackageManager();
            return localPackageManager.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        } else {
            return false;
        }
    }
}
