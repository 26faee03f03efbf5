/*
 * Delivers a device fingerprint to a callback. It serves the stored record when that record passes
 * FingerprintValidator, and otherwise collects device data and sends a signed request through the
 * FingerprintClient singleton. loadFingerPrint and prefetch both reach requestFingerPrint, and all
 * three are synchronized on the one shared instance, so cache checks and request setup run one
 * caller at a time. A cache hit also reschedules AlarmScheduler when it is enabled; stopUpdates
 * cancels that schedule and collectInfo starts CollectionService.
 */
package cn.com.dorrario.android.controller;

import android.content.Context;

import cn.com.dorrario.android.network.FingerprintClient;
import cn.com.dorrario.android.storage.FingerprintStorage;
import cn.com.dorrario.android.collection.CollectionService;
import cn.com.dorrario.android.collection.FingerprintCollector;
import cn.com.dorrario.android.collection.FingerprintValidator;
import cn.com.dorrario.android.entity.FingerprintException;
import cn.com.dorrario.android.obj.RequestParams;
import cn.com.dorrario.android.fingerprint.FingerCallBack;
import cn.com.dorrario.android.utilities.ServerConfig;
import cn.com.dorrario.android.utilities.Logger;
import cn.com.dorrario.android.utilities.ResponseParser;
import cn.com.dorrario.android.update.AlarmScheduler;

import java.util.Map;

public class FingerPrintController {
	
	public static FingerPrintController getInstance() {
		return FingerPrintControllerHolder.instance;
	}
	
	/**
	 * 如果缓存存在并且校验通过 直接返回
	 * 如果缓存不存在或者无效 调用FingerprintClient重新获取
	 * @param context
	 * @param cb
	 */
	public synchronized void loadFingerPrint(Context context, FingerCallBack cb) {
		//缓存格式: fingerPrint#timestamp#traceId#signature
		try {
			String savedFingerPrint = FingerprintStorage.loadFingerprint(context);
			// A missing or empty record, a record that doesn't split into exactly four parts, or
			// one failing any check falls through to a fresh request. split drops trailing empty
			// strings, so "fp#120#t1#" yields three parts and is refetched.
			if (savedFingerPrint != null && !savedFingerPrint.equals("")) {
				String []cachedArray = savedFingerPrint.split("#");
				if (cachedArray.length == 4) {
					String fingerPrintStr = cachedArray[0];
					String timestampStr = cachedArray[1];
					String traceIdStr = cachedArray[2];
					// Fields [1] and [3] (expiration and creation time) are checked, the fingerprint's
					// format and field [2] against the library version, as FingerprintController does.
					if (FingerprintValidator.isNotExpired(timestampStr, cachedArray[3])
							&& FingerprintValidator.isValidDfp(fingerPrintStr) && FingerprintValidator.isSameVersion(traceIdStr)) {
						// The shared FingerPrintData is filled only when a callback is given, so a
						// hit without one changes nothing but the schedule.
						if (cb != null) {
							FingerPrintData.getInstance().setFingerPrint(fingerPrintStr);
							FingerPrintData.getInstance().setTraceId(traceIdStr);
							cb.onSuccess(FingerPrintData.getInstance());
						}
						if (AlarmScheduler.enabled) {
							if (AlarmScheduler.getInstance() != null) {
								Logger.info("--- call manager ---");
								// Cached field [1] is parsed as the scheduler interval; a value
								// that isn't a long throws here and ends in the catch below.
								AlarmScheduler.getInstance().setInterval(Long.parseLong(timestampStr));
								AlarmScheduler.getInstance().init(context);
								AlarmScheduler.getInstance().scheduleNext();
								Logger.info("--- call done manager ---");
							} else {
								Logger.warn("--- AlarmManager is null ---");
							}
						}
						return;
					}
				}
			}
			requestFingerPrint(context, cb);
		} catch (Exception e) {
			// Any exception above, including one from requestFingerPrint, reaches cb as a generic
			// FingerprintException, and the original exception is not logged.
			Logger.error("Catch Inner Exception. ");
			if (cb != null) {
				cb.onFailed(new FingerprintException("Catch Inner Exception"));
			}
		}
	}
	
	public synchronized void prefetch(Context context) {
		requestFingerPrint(context, null);
	}
	
	private synchronized void requestFingerPrint(Context context, FingerCallBack cb) {
		FingerprintCollector collector = new FingerprintCollector(context);
		Map<String, String> packageMap = collector.collectData(ServerConfig.partnerCode);
		RequestParams request = new RequestParams();
		request.setPackageStr(ResponseParser.buildSignedQuery(packageMap));
		request.setNonceStr("");
		request.setPartnerCode(ServerConfig.partnerCode);
		request.setPlatform(ServerConfig.PLATFORM_ANDROID);
		// The signature is computed last, once the request it is given holds every other field;
		// the nonce is always empty.
		request.setSignature(ResponseParser.requestSignature(ServerConfig.signature, request));
		if (cb != null) {
			FingerprintClient.getInstance().setContext(context);
			FingerprintClient.getInstance().setCallback(cb);
			FingerprintClient.getInstance().generateFingerprint(request);
		} else {
			// Without a callback setCallback isn't called, so a callback set on the client by an
			// earlier call is not replaced.
			FingerprintClient.getInstance().setContext(context);
			FingerprintClient.getInstance().generateFingerprint(request);
		}
	}

	public void collectInfo(Context context) {
		CollectionService.start(context);
	}
	
	public void stopUpdates() {
		AlarmScheduler.getInstance().cancelNext();
	}

}
