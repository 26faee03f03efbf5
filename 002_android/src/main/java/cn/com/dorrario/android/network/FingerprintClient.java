/*
 * Sends device-fingerprint requests to the server as JSON POSTs through one shared Volley queue.
 * The single instance comes from FingerprintClientHolder. setContext must be called before
 * generateFingerprint, and setCallback too if outcomes are wanted, because the response and error
 * listeners read callback and context from this object when the reply arrives. Any failure while
 * building or queueing the request is reported as NETWORK_ERROR1 through the callback.
 */
package cn.com.dorrario.android.network;

import android.content.Context;

import cn.com.dorrario.android.configuration.BSPolicy;
import cn.com.dorrario.android.fingerprint.FRMS;
import cn.com.dorrario.android.fingerprint.FingerCallBack;
import cn.com.dorrario.android.obj.RequestParams;
import cn.com.dorrario.android.entity.FingerprintException;
import cn.com.dorrario.android.utilities.Logger;
import cn.com.dorrario.android.utilities.ServerConfig;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class FingerprintClient {
    /**
     * Package-private so the listeners can read it. It is read when the reply arrives, so
     * replacing it between send and reply redirects the result.
     */
    FingerCallBack callback;
    private RequestQueue requestQueue;
    Context context;

    public static FingerprintClient getInstance() {
        return FingerprintClientHolder.instance;

    }

    public void setCallback(FingerCallBack callback) {
        this.callback = callback;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 生成设备指纹
     */
    public void generateFingerprint(RequestParams params) {
        try {
            // The queue is built once, from the application context, and reused for every later
            // request.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(
                        context.getApplicationContext());
            }

            if (requestQueue == null) {
                if (callback != null) {
                    callback.onFailed(new FingerprintException("NETWORK_ERROR1", ""));
                }
                return;
            }

            // The cache is cleared on every call, so an earlier reply is never served from it.
            requestQueue.getCache().clear();

            Logger.info(RequestParams.toJsonObject(params).toString());

            FingerprintRequest request = new FingerprintRequest(this, Request.Method.POST,
                    ServerConfig.url, RequestParams.toJsonObject(params),
                    new FingerprintResponseListener(this),
                    new FingerprintErrorListener(this));

            // Timeout, retry count and backoff multiplier come from the FRMS policy when one
            // exists; otherwise Volley's default policy is used.
            BSPolicy policy = FRMS.getInstance().getPolicy();
            if (policy != null) {
                request.setRetryPolicy(new DefaultRetryPolicy(policy.getTimeout(), policy.getRetryCount(), policy.getBackoffMult()));
            } else {
                request.setRetryPolicy(new DefaultRetryPolicy());
            }
            requestQueue.add(request);
        } catch (Exception e) {
            if (callback != null)
                callback.onFailed(new FingerprintException("NETWORK_ERROR1",
                        ""));
            return;
        }
    }

}
