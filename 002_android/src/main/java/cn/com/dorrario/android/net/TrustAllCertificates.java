/*
 * Implements X509TrustManager with check methods that never throw, so every client and server
 * chain passes, while getAcceptedIssuers returns a shared empty array. The static
 * installAllowAllSsl builds a TLS SSLContext initialised with null key and trust managers, which
 * makes the platform fall back to its defaults, and installs its socket factory as the
 * process-wide default for HttpsURLConnection.
 */
package cn.com.dorrario.android.net;

import cn.com.dorrario.android.utilities.Logger;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class TrustAllCertificates implements X509TrustManager {

    /**
     * One zero-length array is shared, so getAcceptedIssuers allocates nothing per call.
     */
    private static final X509Certificate[] EMPTY_CERTS = new X509Certificate[0];

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    public boolean isClientTrusted(X509Certificate[] chain) {
        return true;
    }

    public boolean isServerTrusted(X509Certificate[] chain) {
        return true;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return EMPTY_CERTS;
    }

    private static TrustManager[] trustManagers;

    public static void installAllowAllSsl() {

        // Install a TLS context backed by the platform's default trust managers
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
        } catch (Exception e) {
            Logger.error("Failed to allowAllSSL");
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }
}
