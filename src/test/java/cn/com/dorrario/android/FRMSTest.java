/*
 * Tests of the FRMS entry point: fetching with meta-data or a BSPolicy, answering from storage,
 * fetching again when a stored entry is altered, passing failures to the callback, and switching
 * the logger with isDebug.
 */
package cn.com.dorrario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.dorrario.android.storage.FingerprintStorage;
import cn.com.dorrario.android.configuration.BSPolicy;
import cn.com.dorrario.android.fingerprint.FRMS;
import cn.com.dorrario.android.utilities.Logger;
import cn.com.dorrario.android.utilities.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FRMSTest extends ServerTestSupport {

    private static final String FP = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
    /**
     * Matches the 8-4-4-4-12 lowercase UUID form that every traceId must have.
     */
    private static final String UUID = "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}";

    private BSPolicy policy(String url, String secret) {
        // Builds a policy with the fixed partner code, while the url and secret vary per test so
        // that failures can be provoked.
        BSPolicy policy = new BSPolicy();
        policy.setUrl(url);
        policy.setPartnerCode(PARTNER);
        policy.setSignature(secret);
        return policy;
    }

    @Test
    public void getFingerPrintWithMetaDataFetchesOnceThenAnswersFromStore() throws Exception {
        hostMetaData(server.url(), PARTNER, SECRET);
        Result first = new Result();
        FRMS.getInstance().getFingerPrint(app, first);
        assertTrue(first.done());
        assertNull(first.error);
        assertTrue(first.fingerprint.matches("[0-9a-f]{64}"));
        assertTrue(first.traceId, first.traceId.matches(UUID));

        // Clearing storage forces a second fetch, in which the server gives the same fingerprint
        // for this device but a new traceId.
        FingerprintStorage.clearFingerprint(app);
        Result again = new Result();
        FRMS.getInstance().getFingerPrint(app, again);
        assertTrue(again.done());
        assertEquals(first.fingerprint, again.fingerprint);
        assertNotEquals(first.traceId, again.traceId);
        assertEquals(2, server.requestCount());

        // The third call is served from storage, so the request count stays at 2.
        Result cached = new Result();
        FRMS.getInstance().getFingerPrint(app, cached);
        assertTrue(cached.done());
        assertEquals(first.fingerprint, cached.fingerprint);
        assertEquals(2, server.requestCount());
    }

    @Test
    public void getFingerPrintWithPolicyTakesConfigurationFromPolicyWithoutMetaData() throws Exception {
        Result result = new Result();
        FRMS.getInstance().getFingerPrintWithPolicy(app, result, policy(server.url(), SECRET));
        assertTrue(result.done());
        assertNull(result.error);
        assertTrue(result.fingerprint.matches("[0-9a-f]{64}"));
        // Using a policy also writes its url into the shared ServerConfig.
        assertEquals(server.url(), ServerConfig.url);

        // Meta-data without the library's keys leaves the policy in charge as well.
        hostMetaData(null, null, null);
        FingerprintStorage.clearFingerprint(app);
        Result otherMetaData = new Result();
        FRMS.getInstance().getFingerPrintWithPolicy(app, otherMetaData, policy(server.url(), SECRET));
        assertTrue(otherMetaData.done());
        assertEquals(result.fingerprint, otherMetaData.fingerprint);
    }

    @Test
    public void getFingerPrintFetchesAgainForAnAlteredEntry() throws Exception {
        hostMetaData(server.url(), PARTNER, SECRET);
        long now = System.currentTimeMillis();
        // A non-hex fingerprint, then a non-numeric third field; each one must be fetched again
        // and never returned.
        String[] altered = {"abc#3600000#332#" + now, FP + "#3600000#tid#" + now};
        for (int i = 0; i < altered.length; i++) {
            store(altered[i]);
            Result result = new Result();
            FRMS.getInstance().getFingerPrint(app, result);
            assertTrue(altered[i], result.done());
            assertEquals(altered[i], i + 1, server.requestCount());
            assertNotEquals(FP, result.fingerprint);
        }
    }

    @Test
    public void failuresReachTheCallback() throws Exception {
        Result noUrl = new Result();
        // An empty url fails with the Network Error text and a separate message about loading the
        // properties.
        FRMS.getInstance().getFingerPrintWithPolicy(app, noUrl, policy("", SECRET));
        assertEquals("Network Error", noUrl.error.getErrorMsg());
        assertEquals("Load Network Properties Error", noUrl.error.getMessage());

        Result refused = new Result();
        // A wrong secret makes the server reject the signed request. The callback still completes
        // with Network Error, and nothing is stored.
        FRMS.getInstance().getFingerPrintWithPolicy(app, refused, policy(server.url(), "wrong"));
        assertTrue(refused.done());
        assertEquals("Network Error", refused.error.getErrorMsg());
        assertEquals("", stored());
    }

    @Test
    public void isDebugSwitchesTheLog() {
        // Only the line logged while debug is on reaches the tag, and isDebug(false) also leaves
        // Logger.enabled false for later tests.
        FRMS.getInstance().isDebug(true);
        Logger.debug("on");
        FRMS.getInstance().isDebug(false);
        Logger.debug("off");
        assertEquals(1, ShadowLog.getLogsForTag("FFF").size());
        assertFalse(Logger.enabled);
    }
}
