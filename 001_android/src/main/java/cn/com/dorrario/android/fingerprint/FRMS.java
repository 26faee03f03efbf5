/*
 * Public singleton entry point. getFingerPrint loads url, partner code and signature into
 * ServerConfig's static fields and then hands the call to FingerPrintController, or reports
 * onFailed when that load fails. Values come from the manifest meta-data keys BS_URL, BS_KEY and
 * BS_SIGNATURE, and a BSPolicy from setPolicy, init or getFingerPrintWithPolicy fills what is
 * missing.
 */
package cn.com.dorrario.android.fingerprint;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.com.dorrario.android.configuration.BSPolicy;
import cn.com.dorrario.android.controller.FingerPrintController;
import cn.com.dorrario.android.entity.FingerprintException;
import cn.com.dorrario.android.utilities.ServerConfig;
import cn.com.dorrario.android.utilities.Logger;
import cn.com.dorrario.android.update.AlarmScheduler;

public class FRMS {
	
	private BSPolicy policy;
	
	public void setPolicy(BSPolicy policy) {
		this.policy = policy;
	}
	
	public BSPolicy getPolicy() {
		// Falls back to a fresh default policy, which has no url, partner code or signature.
		return this.policy != null ? this.policy : new BSPolicy();
	}
	
	public void isDebug(boolean isDebug) {
		Logger.setEnabled(isDebug);
	}
	
	public static FRMS getInstance() {
		return FRMSHolder.instance;
	}
	
	public void getFingerPrint(Context context, FingerCallBack cb) {
		if (loadConfiguration(context)) {
			Logger.debug("Partner Code " + ServerConfig.partnerCode);
			Logger.debug("Signature " + (ServerConfig.signature == null ? "null" : "****"));
			FingerPrintController.getInstance().loadFingerPrint(context, cb);
		} else if (cb != null) {
			cb.onFailed(new FingerprintException("Network Error", "Load Network Properties Error"));
		}
	}
	
	public void getFingerPrintWithPolicy(Context context, FingerCallBack cb, BSPolicy policy) {
		// The policy stays on the singleton and is used by later calls too.
		this.policy = policy;
		getFingerPrint(context, cb);
	}
	
	private boolean loadConfiguration(Context context) {
		try {
			try {
				// Manifest meta-data wins; a key it lacks is left to the policy fallback below.
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (ai == null) {
					return false;
				}
				//build xml policy start
				ServerConfig.url = ai.metaData.getString("BS_URL");
				// A missing key stays null, not the text "null", and sends the policy fallback to fill it.
				ServerConfig.partnerCode = ai.metaData.get("BS_KEY") == null ? null : ai.metaData.get("BS_KEY") + "";
				// Using get() plus concatenation also accepts numeric meta-data values, which
				// Android stores as non-string types that getString would not return.
				ServerConfig.signature = ai.metaData.get("BS_SIGNATURE") == null ? null : ai.metaData.get("BS_SIGNATURE") + "";
				if (ServerConfig.url == null || ServerConfig.partnerCode == null || ServerConfig.signature == null) {
					throw new IllegalStateException("Meta Data incomplete");
				}
				//build xml policy end
				return true;
			} catch (Exception e) {
				// Reached when meta-data is incomplete or ai.metaData is null. In the null case
				// the first read throws before any ServerConfig field is written, so values from
				// an earlier call remain and only empty ones are filled.
				Logger.debug("Load From Meta Data Failed");
				Logger.debug("Start Load from policy");
				if (ServerConfig.url == null || ServerConfig.url.equals("")) {
					if (policy != null){
						BSPolicy p = this.getPolicy();
						if (p.getUrl() != null && !p.getUrl().equals("")) {
							ServerConfig.url = p.getUrl();
						}
					}
				}
				// Each key is filled only once the one before it is usable: partner code only with
				// a url, and signature only with a partner code that isn't "0". Example: meta-data
				// with BS_URL and BS_SIGNATURE but no BS_KEY, plus a policy partner code "p1",
				// ends with the manifest url and signature, partner code "p1", and true.
				if (ServerConfig.url != null && !ServerConfig.url.equals("")) {
					if (ServerConfig.partnerCode == null || ServerConfig.partnerCode.equals("") || ServerConfig.partnerCode.equals("0")) {
						if (policy != null) {
							BSPolicy p = this.getPolicy();
							if (p.getPartnerCode() != null && !p.getPartnerCode().equals("")) {
								ServerConfig.partnerCode = p.getPartnerCode();
							}
						}
					}
				} else {
					String errorMsg = "Url is null or empty string";
					Logger.error(errorMsg);
					return false;
				}
				if (ServerConfig.partnerCode != null && !ServerConfig.partnerCode.equals("") && !ServerConfig.partnerCode.equals("0")) {
					if (ServerConfig.signature == null || ServerConfig.signature.equals("")) {
						if (policy != null) {
							BSPolicy p = this.getPolicy();
							if (p.getSignature() != null && !p.getSignature().equals("")) {
								ServerConfig.signature = p.getSignature();
							}
						}
					}
					if (ServerConfig.signature == null || ServerConfig.signature.equals("")) {
						String errorMsg = "Signature is null or empty";
						Logger.debug(errorMsg);
						return false;
					}
					return true;
				} else {
					String errorMsg = "PartnerCode is null or empty";
					Logger.debug(errorMsg);
					return false;
				}
			}
		} catch (Exception e) {
			Logger.error("Get CustomerID Failed");
			return false;
		}
	}

	public void init(Context context) {
		// The result is ignored, so collection starts even when configuration fails.
		loadConfiguration(context);
		FingerPrintController.getInstance().collectInfo(context);
	}
	
	public void init(Context context, BSPolicy policy) {
		this.policy = policy;
		this.init(context);
	}
	
	public void free() {
        FingerPrintController.getInstance().stopUpdates();
	}

    public void closeUpdate() {
        // Only clears the flag that loadFingerPrint checks before rescheduling on a cache hit; an
        // update already scheduled is cancelled by free, not here.
        AlarmScheduler.enabled = false;
    }
}
