package cn.com.dorrario.android.b;

class FingerprintClientHolder {

    private FingerprintClientHolder() {

    }

    public static final FingerprintClient instance = new FingerprintClient();
}
