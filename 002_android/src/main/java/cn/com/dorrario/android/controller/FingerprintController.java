/*
 * Decides whether the device fingerprint held by FingerprintStorage can be reused, and otherwise
 * collects device data, packs it into a signed RequestParams and hands it to FingerprintClient to
 * obtain a new one. The stored value is one '#'-joined string of four fields, which
 * loadFingerprint and getCachedFingerprint both split and check for expiry and a valid id; only
 * loadFingerprint also checks the trace id with isSameVersion. Results are published through the
 * shared FingerPrintData singleton, either to a FingerCallBack or as a return value. Most entry
 * points are synchronized on the single instance, so a lookup and the collection it triggers do
 * not interleave with another caller's.
 */
package cn.com.dorrario.android.controller;

import android.content.Context;

import cn.com.dorrario.android.network.FingerprintClient;
import cn.com.dorrario.android.collection.CollectionService;
import cn.com.dorrario.android.collection.FingerprintCollector;
import cn.com.dorrario.android.collection.FingerprintValidator;
import cn.com.dorrario.android.fingerprint.FingerCallBack;
import cn.com.dorrario.android.obj.RequestParams;
import cn.com.dorrario.android.entity.FingerprintException;
import cn.com.dorrario.android.storage.FingerprintStorage;
import cn.com.dorrario.android.update.AlarmScheduler;
import cn.com.dorrario.android.utilities.Logger;
import cn.com.dorrario.android.utilities.ResponseParser;
import cn.com.dorrario.android.utilities.ServerConfig;

import java.util.Map;

import org.json.JSONObject;

public class FingerprintController {

    public static FingerprintController getInstance() {
        return FingerprintControllerHolder.INSTANCE;
    }

    /**
     * Reports the cached id to the callback when the stored record passes all three checks, and
     * collects fresh data otherwise; any exception is caught and reported through onFailed with a
     * generic message instead of propagating.
     */
    public synchronized void loadFingerprint(Context context,
            FingerCallBack fingerCallBack) {
        try {
            // stored as deviceId#interval#traceId#timestamp
            String fcStr = FingerprintStorage.loadFingerprint(context);
            boolean cacheValid = false;
            if (fcStr != null && !fcStr.equals("")) {
                String[] storeStr = fcStr.split("#");
                // Splitting "id#60000#t1#1700" yields four fields; any other count, such as from
                // an id containing '#', is treated as no cache and leads to a new collection.
                if (storeStr.length == 4) {
                    String deviceId = storeStr[0];
                    String interval = storeStr[1];
                    String traceId = storeStr[2];
                    String timestamp = storeStr[3];
                    if (FingerprintValidator.isNotExpired(interval, timestamp)
                            && FingerprintValidator.isValidDfp(deviceId) && FingerprintValidator.isSameVersion(traceId)
                            ) {
                        cacheValid = true;
                        // FingerPrintData is updated only when a callback exists; with a null
                        // callback the record still counts as valid, so no request is sent.
                        if (fingerCallBack != null) {
                            FingerPrintData.getInstance()
                                    .setFingerPrint(deviceId);
                            fingerCallBack.onSuccess(FingerPrintData
                                    .getInstance());
                        }
                        // Re-arms the refresh alarm with the stored interval parsed as a long; a
                        // non-numeric interval throws here and ends in onFailed after onSuccess
                        // has already been called.
                        if (AlarmScheduler.enabled) {
                            if (AlarmScheduler.getInstance() != null) {
                                Logger.debug("--- call manager ---");
                                AlarmScheduler.getInstance().setInterval(Long.
                                        parseLong(interval));
                                AlarmScheduler.getInstance().init(context);

                                AlarmScheduler.getInstance().scheduleNext();
                                Logger.debug("--- call done manager ---");
                            } else {
                                Logger.warn("--- AlarmManager is null ---");
                            }

                        }

                    }
                }
            }
            // Reached for a missing, malformed, expired, invalid or version-mismatched record.
            if (!cacheValid) {
                collectAndSend(context, fingerCallBack);
            }
        } catch (Exception e) {
            Logger.error("Catch Inner Exception. ");
            if (fingerCallBack != null) {
                fingerCallBack.onFailed(new FingerprintException("Catch Inner Exception"));
            }
        }

    }

    /**
     * Returns the shared FingerPrintData with id and trace id when the record is unexpired and the
     * id valid, skipping the version check used by loadFingerprint; otherwise it starts a
     * submission and returns null at once, so callers must handle null.
     */
    public synchronized FingerPrintData getCachedFingerprint(Context context) {
        String fcStr = FingerprintStorage.loadFingerprint(context);
        if (fcStr != null && !fcStr.equals("")) {
            String[] storeStr = fcStr.split("#");
            if (storeStr.length == 4) {
                String dfp = storeStr[0];
                String interval = storeStr[1];
                String traceId = storeStr[2];
                String storeTimestamp = storeStr[3];

                if (FingerprintValidator.isNotExpired(interval, storeTimestamp)
                        && FingerprintValidator.isValidDfp(dfp)) {
                    FingerPrintData.getInstance().setFingerPrint(dfp);
                    FingerPrintData.getInstance().setTraceId(traceId);
                    return FingerPrintData.getInstance();
                }
            }
        }

        submitFingerprint(context);
        return null;
    }

    /**
     * 提交设备信息至服务端
     */
    private synchronized void submitFingerprint(Context context) {
        // Unlike collectAndSend, an empty collection result is not checked and no callback is set
        // on the client before sending.
        Map dataMap = new FingerprintCollector(context).collectData(ServerConfig.partnerCode);
        RequestParams requestParam = new RequestParams();
        String packageData = ResponseParser.buildSignedQuery(dataMap);
        requestParam.setPackageStr(packageData);
        requestParam.setNonceStr("");
        requestParam.setPartnerCode(ServerConfig.partnerCode);
        requestParam.setPlatform(ServerConfig.PLATFORM_ANDROID);
        // The signature is computed from requestParam as filled so far, so the package, nonce,
        // partner code and platform setters must stay before this call.
        requestParam.setSignature(ResponseParser.
                requestSignature(ServerConfig.signature, requestParam));
        FingerprintClient.getInstance().setContext(context);
        FingerprintClient.getInstance().generateFingerprint(requestParam);
    }

    /**
     * Builds the same signed request as submitFingerprint but returns it as JSON instead of
     * sending it.
     */
    public synchronized JSONObject buildRequestJson(Context context) {
        Map dataMap = new FingerprintCollector(context).collectData(ServerConfig.partnerCode);
        RequestParams requestParam = new RequestParams();
        String packageData = ResponseParser.buildSignedQuery(dataMap);
        requestParam.setPackageStr(packageData);
        requestParam.setNonceStr("");
        requestParam.setPartnerCode(ServerConfig.partnerCode);
        requestParam.setPlatform(ServerConfig.PLATFORM_ANDROID);
        requestParam.setSignature(ResponseParser.
                requestSignature(ServerConfig.signature, requestParam));
        return RequestParams.toJsonObject(requestParam);
    }

    /**
     * 采集设备信息发送至服务端
     */
    public synchronized void collectFingerprint(Context context) {
        // With a null callback nothing is reported back, and an empty collection is silently
        // ignored.
        collectAndSend(context, null);
    }

    /**
     * Fails early through the callback when collection yields a null or empty map; otherwise signs
     * the data and sends the request.
     */
    private synchronized void collectAndSend(Context context,
            FingerCallBack fingerCallBack) {
        Map dataMap = new FingerprintCollector(context).collectData(ServerConfig.partnerCode);
        if (dataMap == null || dataMap.isEmpty()) {
            if (fingerCallBack != null) {
                fingerCallBack.onFailed(new FingerprintException(
                        "collect source failed"));
            }
        } else {
            RequestParams requestParam = new RequestParams();
            String packageData = ResponseParser.buildSignedQuery(dataMap);
            requestParam.setPackageStr(packageData);
            requestParam.setNonceStr("");
            requestParam.setPartnerCode(ServerConfig.partnerCode);
            requestParam.setPlatform(ServerConfig.PLATFORM_ANDROID);
            requestParam.setSignature(ResponseParser.
                    requestSignature(ServerConfig.signature, requestParam));

            // Only a non-null callback is registered on the shared client; both branches set the
            // context before generateFingerprint.
            if (fingerCallBack != null) {
                FingerprintClient.getInstance().setContext(context);
                FingerprintClient.getInstance().setCallback(fingerCallBack);
                FingerprintClient.getInstance().generateFingerprint(requestParam);
            } else {
                FingerprintClient.getInstance().setContext(context);
                FingerprintClient.getInstance().generateFingerprint(requestParam);
            }
        }
    }

    public void startCollection(Context context) {
        CollectionService.start(context);

    }

    /**
     * Requires AlarmScheduler.getInstance() to return an instance, which loadFingerprint checks
     * before use but this method does not.
     */
    public void cancelUpdate() {
        AlarmScheduler.getInstance().cancelNext();
    }

    /**
     * Deletes the stored record whenever the device clock reads earlier than
     * ServerConfig.RELEASE_TIME_MS, so the next lookup finds no cache and collects anew.
     */
    public void checkExpiry(Context context) {
        boolean isExpired =
                System.currentTimeMillis() < ServerConfig.RELEASE_TIME_MS;
        if (isExpired) {
            FingerprintStorage.clearFingerprint(context);
        }
    }

    /**
     * 获取设备信息
     */
    public synchronized Map collectDeviceInfo(Context context) {
        // Passes an empty partner code and returns the raw collected map without signing or
        // sending it.
        return new FingerprintCollector(context).collectInfo("");
    }
}
