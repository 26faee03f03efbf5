/*
 * Receives the outcome of FRMS.getFingerPrint; on a cache hit onSuccess gets the shared
 * FingerPrintData instance.
 */
package cn.com.dorrario.android.fingerprint;

import cn.com.dorrario.android.controller.FingerPrintData;
import cn.com.dorrario.android.entity.FingerprintException;

public interface FingerCallBack {
	
	void onSuccess(FingerPrintData fp);

	void onFailed(FingerprintException e);
}
