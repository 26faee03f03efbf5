/*
 * Volley JSON request used for fingerprint calls. It sends its own header map holding only a JSON
 * Content-Type, and it keeps a reference to the client that created it.
 */
package cn.com.dorrario.android.network;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class FingerprintRequest extends JsonObjectRequest {
    final FingerprintClient client;

    FingerprintRequest(FingerprintClient client, int method, String url, JSONObject jsonRequest,
                       Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.client = client;
    }

    @Override
    public Map getHeaders() {
        Map headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

}
