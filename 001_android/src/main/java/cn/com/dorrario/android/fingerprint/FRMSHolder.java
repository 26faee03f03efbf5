/*
 * Creates the FRMS singleton once, when getInstance first loads this holder class.
 */
package cn.com.dorrario.android.fingerprint;

class FRMSHolder {
	
	public static final FRMS instance = new FRMS();
	
	private FRMSHolder() {}
}
