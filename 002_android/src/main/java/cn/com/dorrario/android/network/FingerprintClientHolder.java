/*
 * Holds the single FingerprintClient, created when this class is first loaded.
 */
package cn.com.dorrario.android.network;

class FingerprintClientHolder {

    private FingerprintClientHolder() {

    }

    public static final FingerprintClient instance = new FingerprintClient();
}
