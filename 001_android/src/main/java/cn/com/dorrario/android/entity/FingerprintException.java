/*
 * Checked exception handed to FingerCallBack.onFailed, with a short error text kept beside the
 * message.
 */
package cn.com.dorrario.android.entity;

public class FingerprintException extends Exception {
	
	private String errorMsg;
	
	private String detailMsg;
	
	public FingerprintException(String errorMsg) {
		super(errorMsg);
		this.errorMsg = errorMsg;
	}
	
	/**
	 * Here getMessage returns detailMsg while getErrorMsg returns errorMsg; with one argument both
	 * give the same text.
	 */
	public FingerprintException(String errorMsg, String detailMsg) {
		super(detailMsg);
		this.errorMsg = errorMsg;
	}
	
	public String getErrorMsg() {
		return errorMsg;
	}
	
}
