package cn.com.dorrario.android.net;

public class NetConstants {
    public static final String NETWORK_ERROR_MSG = "Network Error";
    public static final String VALIDATE_ERROR_MSG = "Validate Error";
    public static final String NETWORK_ERROR_CODE = "NETWORK_ERROR1";
    public static    String serverUrl = "";
    public static final String TYPE_FINGERPRINT = "FINGERPRINT";
    public static  String secretKey = "";
    public static String partnerCode = "";
    public static final String PLATFORM_ANDROID = "1";
    public static boolean debugEnabled = false;
    public static int connectTimeoutMs = 8000;
    public static int retryCount = 1;
    public static long expirationTime = 1475305625000L;

}
