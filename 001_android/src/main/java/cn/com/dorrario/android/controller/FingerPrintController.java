package cn.com.dorrario.android.controller;

import android.content.Context;

import cn.com.dorrario.android.network.RequestManager;
import cn.com.dorrario.android.storage.FingerPrintStore;
import cn.com.dorrario.android.collection.DeviceCollector;
import cn.com.dorrario.android.collection.PropertyCollector;
import cn.com.dorrario.android.collection.SignatureVerifier;
import cn.com.dorrario.android.entity.SignedRequest;
import cn.com.dorrario.android.fingerprint.FingerCallBack;
import cn.com.dorrario.android.tool.Config;
import cn.com.dorrario.android.tool.Logger;
import cn.com.dorrario.android.tool.SignUtils;
import cn.com.dorrario.android.update.UpdateManager;

import java.util.Map;

public class FingerPrintController {
	
	public static FingerPrintController getInstance() {
		return FingerPrintControllerHolder.instance;
	}
	
	/**
	 * 如果缓存存在并且校验通过 直接返回
	 * 如果缓存不存在或者无效 调用RequestManager重新获取
	 * @param context
	 * @param cb
	 */
	public synchronized void loadFingerPrint(Context context, FingerCallBack cb) {
		//缓存格式: fingerPrint#timestamp#traceId#signature
		try {
			// Cache hits are served without a network call; anything else (missing, wrong field
			// count, failed check) falls through to requestFingerPrint.
			String savedFingerPrint = FingerPrintStore.load(context);
			if (savedFingerPrint != null && !savedFingerPrint.equals("")) {
				// split drops trailing empty fields, so "fp#123#tid#" gives 3 parts and is
				// refetched, as is any entry whose fields contain '#'.
				String []cachedArray = savedFingerPrint.split("#");
				if (cachedArray.length == 4) {
					String fingerPrintStr = cachedArray[0];
					String timestampStr = cachedArray[1];
					String traceIdStr = cachedArray[2];
					// Only the timestamp is checked against the stored signature; fingerprint and
					// trace id are taken as stored.
					if (SignatureVerifier.verify(timestampStr, cachedArray[3])) {
						// The shared FingerPrintData is filled only when there is a callback to
						// receive it.
						if (cb != null) {
							FingerPrintData.getInstance().setFingerPrint(fingerPrintStr);
							FingerPrintData.getInstance().setTraceId(traceIdStr);
							cb.onSuccess(FingerPrintData.getInstance());
						}
						if (UpdateManager.enabled) {
							if (UpdateManager.getInstance() != null) {
								Logger.info("--- call manager ---");
								// Updates are scheduled from the cached timestamp; a non-numeric
								// value throws here, after the callback already fired.
								UpdateManager.getInstance().setTimestamp(Long.parseLong(timestampStr));
								UpdateManager.getInstance().schedule(context);
								UpdateManager.getInstance().start();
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
			Logger.error("Catch Inner Exception. ");
		}
	}
	
	/**
	 * Fetches with no callback, so only the context is bound before the request.
	 */
	public synchronized void prefetch(Context context) {
		requestFingerPrint(context, null);
	}
	
	/**
	 * Called from the synchronized loadFingerPrint on the same instance; the monitor is reentrant,
	 * so this does not block.
	 */
	private synchronized void requestFingerPrint(Context context, FingerCallBack cb) {
		PropertyCollector collector = new PropertyCollector(context);
		Map<String, String> packageMap = collector.collect(Config.partnerCode);
		SignedRequest request = new SignedRequest();
		request.setPackageStr(SignUtils.buildPackage(packageMap));
		request.setNonceStr("");
		request.setPartnerCode(Config.partnerCode);
		request.setPlatform("1");
		// Signing comes last so the request it is given already holds every other field.
		request.setSignature(SignUtils.sign(Config.signature, request));
		if (cb != null) {
			RequestManager.getInstance().bindContext(context);
			RequestManager.getInstance().setCallBack(cb);
			RequestManager.getInstance().request(request);
		} else {
			RequestManager.getInstance().bindContext(context);
			RequestManager.getInstance().request(request);
		}
	}

	public void collectInfo(Context context) {
		DeviceCollector.collect(context);
	}
	
	public void stopUpdates() {
		UpdateManager.getInstance().stop();
	}

}
