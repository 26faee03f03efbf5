/*
 * Handles a successful server reply. It parses the JSON into a FingerprintResponse, and if the
 * reply carries a fingerprint and a usable expiry, it publishes the fingerprint and trace id to
 * FingerPrintData. It then persists the reply, starts AlarmScheduler with the expiry, and reports
 * success. Any other reply is reported as a generation failure through the client's callback.
 */
package cn.com.dorrario.android.network;

import cn.com.dorrario.android.storage.FingerprintStorage;
import cn.com.dorrario.android.collection.FingerprintValidator;
import cn.com.dorrario.android.controller.FingerPrintData;
import cn.com.dorrario.android.obj.FingerprintResponse;
import cn.com.dorrario.android.entity.FingerprintException;
import cn.com.dorrario.android.update.AlarmScheduler;
import cn.com.dorrario.android.utilities.Logger;
import cn.com.dorrario.android.utilities.ResponseParser;
import com.android.volley.Response;

import org.json.JSONObject;

class FingerprintResponseListener implements Response.Listener {
    final FingerprintClient client;
    FingerprintResponseListener(FingerprintClient client) {
        this.client = client;
    }

    @Override
    public void onResponse(Object response) {
        // The cast assumes Volley delivers a JSONObject, which JsonObjectRequest does.
        handleResponse((JSONObject) response);
    }

    public void handleResponse(JSONObject jsonObject) {
        FingerprintResponse response = ResponseParser.parse(jsonObject);

        if (!FingerprintValidator.isSupported()) {
            Logger.warn("Response Signature Validate Error");
            if (client.callback != null) {
                client.callback.onFailed(new FingerprintException("Validate Error", "Response Signature Validate Error"));
            }
        }  else {
            // The expiry is rejected only when it is -1 or 0. Other negative values pass here, but
            // FingerprintStorage will then refuse to store them because it requires a positive
            // expiry.
            if (response != null && response.getFingerprint() != null &&
                    response.getExpireTime() != -1 && response.getExpireTime() != 0) {
                // Shared data is set before storage, scheduling and the callback, so onSuccess
                // sees the new fingerprint.
                FingerPrintData.getInstance().setFingerPrint(response.getFingerprint());
                FingerPrintData.getInstance().setTraceId(response.getTraceId());
                FingerprintStorage.saveFingerprint(client.context, response);
                if(AlarmScheduler.getInstance() != null){
                    Logger.info("--- call manager ---");
                    AlarmScheduler.getInstance().setContext(client.context);
                    // The scheduler gets the server's expiry value and needs the context set just
                    // before start.
                    AlarmScheduler.getInstance().setExpireTime(response.getExpireTime());
                    AlarmScheduler.getInstance().start();
                    Logger.info("--- call done manager ---");
                } else {
                    Logger.warn("--- AlarmManager is null ---");
                }
                if (client.callback != null) {
                    client.callback.onSuccess(FingerPrintData.getInstance());
                }
            } else {
                if (client.callback != null) {
                    client.callback.onFailed(new FingerprintException("fingerprint generate failed"));
                }
            }
        }
    }
}
