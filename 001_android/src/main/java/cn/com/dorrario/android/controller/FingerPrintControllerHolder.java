/*
 * Creates the controller singleton once, when getInstance first loads this holder class.
 */
package cn.com.dorrario.android.controller;

class FingerPrintControllerHolder {
	
	public static final FingerPrintController instance = new FingerPrintController();
	
	private FingerPrintControllerHolder() {}
	
}
