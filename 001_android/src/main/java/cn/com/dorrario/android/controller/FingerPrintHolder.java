/*
 * Creates the FingerPrintData singleton once, when getInstance first loads this holder class.
 */
package cn.com.dorrario.android.controller;

class FingerPrintHolder {
	
	public static final FingerPrintData instance = new FingerPrintData();
	
	private FingerPrintHolder() {}
}
