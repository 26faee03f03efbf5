/*
 * Holds the one FingerprintController, created when this class is first initialized.
 */
package cn.com.dorrario.android.controller;

class FingerprintControllerHolder {

    private FingerprintControllerHolder() {

    }

    public static final FingerprintController INSTANCE = new FingerprintController();
}
