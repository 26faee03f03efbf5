/*
 * Base class for Robolectric tests that talk to a local FingerprintServer. Before each test it
 * starts the server on a free loopback port with one partner and a fixed expiration. It then
 * blanks ServerConfig, turns AlarmScheduler and logging to known values, and clears the policy,
 * callback, trace id and stored fingerprint, so no test sees another's leftovers. Subclasses set
 * manifest meta-data with hostMetaData, seed or read the saved fingerprint with store and stored,
 * and wait for Volley's asynchronous answers with await or Result.done. The server is stopped
 * after every test.
 */
package cn.com.dorrario.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import cn.com.dorrario.android.network.FingerprintClient;
import cn.com.dorrario.android.storage.FingerprintStorage;
import cn.com.dorrario.android.controller.FingerPrintData;
import cn.com.dorrario.android.entity.FingerprintException;
import cn.com.dorrario.android.fingerprint.FRMS;
import cn.com.dorrario.android.fingerprint.FingerCallBack;
import cn.com.dorrario.android.update.AlarmScheduler;
import cn.com.dorrario.android.utilities.Logger;
import cn.com.dorrario.android.utilities.ServerConfig;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import server.FingerprintServer;

/** Starts the stand-in server for each test and resets the library's static state. */
public abstract class ServerTestSupport {

    /**
     * The server is built with this pair only, so any other partner code, or a signature made with
     * another secret, is refused with 403.
     */
    protected static final String PARTNER = "demo";
    protected static final String SECRET = "s3cret";
    /**
     * 3,600,000 ms is one hour; the server returns it as the string "3600000" in every answer.
     */
    protected static final long EXPIRATION_MS = 3_600_000L;

    protected Application app;
    protected FingerprintServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port, so tests must take the address from
        // server.url().
        server = new FingerprintServer(0, EXPIRATION_MS, Collections.singletonMap(PARTNER, SECRET));
        ServerConfig.url = "";
        ServerConfig.partnerCode = "";
        ServerConfig.signature = "";
        AlarmScheduler.enabled = true;
        Logger.setEnabled(false);
        FRMS.getInstance().setPolicy(null);
        FingerprintClient.getInstance().setCallback(null);
        FingerPrintData.getInstance().setTraceId(null);
        FingerprintStorage.clearFingerprint(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The host app's meta-data, as its manifest would give it. */
    protected void hostMetaData(String url, String key, String signature) {
        Bundle metaData = new Bundle();
        metaData.putString("BS_URL", url);
        metaData.putString("BS_KEY", key);
        metaData.putString("BS_SIGNATURE", signature);
        // Editing the package manager's own PackageInfo in place means later lookups for this
        // package see the new bundle, which replaces any earlier one.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData = metaData;
    }

    protected void store(String entry) {
        // Writes straight to the preferences file "FINGERPRINT" under the key "FINGERPRINT",
        // bypassing FingerprintStorage. commit() is synchronous, so a read right after sees the
        // entry.
        app.getSharedPreferences("FINGERPRINT", Context.MODE_PRIVATE).edit().putString("FINGERPRINT", entry).commit();
    }

    protected String stored() {
        return FingerprintStorage.loadFingerprint(app);
    }

    /** Runs the main looper, where Volley answers, until the condition holds or 10 s pass. */
    protected static boolean await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms sleep, about 10 s. idle() runs queued main-looper tasks such
        // as Volley's delivery, and the sleep gives the HTTP threads time to finish.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checks once more after the loop, so a condition met in the last round still gives true;
        // false means the wait timed out.
        return condition.getAsBoolean();
    }

    /** Records what the library hands to the app's callback. */
    protected static class Result implements FingerCallBack {
        /**
         * volatile so a write from whichever thread runs the callback is seen by the polling in
         * done().
         */
        volatile String fingerprint;
        volatile String traceId;
        volatile FingerprintException error;

        @Override
        public void onSuccess(FingerPrintData fp) {
            fingerprint = fp.getFingerPrint();
            traceId = fp.getTraceId();
        }

        @Override
        public void onFailed(FingerprintException e) {
            error = e;
        }

        /**
         * True once either callback has fired, without saying which one, so the test must check
         * the fields itself.
         */
        boolean done() throws InterruptedException {
            return await(() -> fingerprint != null || error != null);
        }
    }
}
