/*
 * A manual run that fetches a fingerprint from a live server with a BSPolicy filled from system
 * properties, then asks again through getFingerPrint for the stored answer.
 */
package cn.com.dorrario.android;

import android.app.Application;

import cn.com.dorrario.android.configuration.BSPolicy;
import cn.com.dorrario.android.fingerprint.FRMS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example: plays the host app against a running fingerprint server (not part of the default test run).
 * mvn -B -q test -Dtest=FingerprintExample -Durl=http://127.0.0.1:8088/fingerprint -Dpartner=demo -Dsecret=s3cret
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BSPolicy policy = new BSPolicy();
        // A missing -D property gives null, which goes into the policy unchanged.
        policy.setUrl(System.getProperty("url"));
        policy.setPartnerCode(System.getProperty("partner"));
        policy.setSignature(System.getProperty("secret"));

        ServerTestSupport.Result fetched = new ServerTestSupport.Result();
        FRMS.getInstance().getFingerPrintWithPolicy(app, fetched, policy);
        print("from the server", fetched);

        ServerTestSupport.Result stored = new ServerTestSupport.Result();
        FRMS.getInstance().getFingerPrint(app, stored);
        print("from the store", stored);
    }

    private static void print(String source, ServerTestSupport.Result result) throws InterruptedException {
        // There are three outcomes: the callback never completed, it completed with an error (both
        // texts are printed), or it gave a fingerprint and a traceId.
        if (!result.done()) {
            System.out.println(source + ": no answer");
        } else if (result.error != null) {
            System.out.println(source + ": failed: " + result.error.getErrorMsg() + " " + result.error.getMessage());
        } else {
            System.out.println(source + ": fingerprint " + result.fingerprint + " traceId " + result.traceId);
        }
    }
}
