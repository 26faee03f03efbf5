/*
 * Turns any Volley failure into a "Network Error" FingerprintException that carries the error's
 * message, and reports nothing when no callback is set.
 */
package cn.com.dorrario.android.network;

import cn.com.dorrario.android.entity.FingerprintException;
import com.android.volley.Response;
import com.android.volley.VolleyError;

class FingerprintErrorListener implements Response.ErrorListener {
    final FingerprintClient client;

    FingerprintErrorListener(FingerprintClient client) {
        this.client = client;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (client.callback != null) {
            client.callback.onFailed(new FingerprintException("Network Error", error.getMessage()));
        }
    }
}
