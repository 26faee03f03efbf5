/*
 * Shared, mutable holder for the fingerprint and trace id that FingerPrintController fills on a
 * cache hit before onSuccess; both start null.
 */
package cn.com.dorrario.android.controller;

public class FingerPrintData {
	
	private String fingerPrint = null;
	private String traceId = null;
	
	public static FingerPrintData getInstance() {
		return FingerPrintHolder.instance;
	}

	public String getFingerPrint() {
		return fingerPrint;
	}

	public String getTraceId() {
		return traceId;
	}

	public void setFingerPrint(String fingerPrint) {
		this.fingerPrint = fingerPrint;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}
	
}
