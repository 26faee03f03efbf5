/*
 * Process-wide settings shared by all callers: fixed error texts and codes, plus mutable static
 * values such as url, signature and partnerCode. Policy setup and the tests overwrite these
 * values, and every reader sees the latest assignment.
 */
package cn.com.dorrario.android.utilities;

public class ServerConfig {
    public static final String NETWORK_ERROR_MSG = "Network Error";
    public static final String VALIDATE_ERROR_MSG = "Validate Error";
    public static final String NETWORK_ERROR_CODE = "NETWORK_ERROR1";
    public static    String url = "";
    public static final String TYPE_FINGERPRINT = "FINGERPRINT";
    public static  String signature = "";
    public static String partnerCode = "";
    public static final String PLATFORM_ANDROID = "1";
    public static boolean debugEnabled = false;
    public static int connectTimeoutMs = 8000;
    public static int retryCount = 1;
    public static long RELEASE_TIME_MS = 1475305625000L;

}
