/*
 * Hostname check whose verify returns true for any host and session, never inspecting either
 * argument.
 */
package cn.com.dorrario.android.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts every host name.
 */
final class AllowAllHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return true;
    }
}
