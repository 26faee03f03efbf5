package cn.com.dorrario.android.b;

import cn.com.dorrario.android.obj.ex.FingerprintException;
import cn.com.dorrario.volley.Response;
import cn.com.dorrario.volley.VolleyError;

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
