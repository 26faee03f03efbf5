/*
 * Robolectric tests of FingerprintController against the test server: fetching and then storing,
 * rejecting bad stored entries, reporting errors, building the request JSON, and the environment
 * codes inside packageStr. configure() writes the server settings straight into ServerConfig, so
 * no meta-data is needed.
 */
package cn.com.dorrario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import cn.com.dorrario.android.controller.FingerPrintController;
import cn.com.dorrario.android.controller.FingerprintController;
import cn.com.dorrario.android.utilities.ServerConfig;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest extends ServerTestSupport {

    private static final String FP = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";

    private final FingerprintController controller = FingerprintController.getInstance();

    @Before
    public void configure() {
        ServerConfig.url = server.url();
        ServerConfig.partnerCode = PARTNER;
        ServerConfig.signature = SECRET;
    }

    private String packageStr() throws Exception {
        // Builds a new request on each call, so each check sees the current shadow state.
        return controller.buildRequestJson(app).getString("packageStr");
    }

    @Test
    public void loadFingerprintFetchesAndStoresThenServesTheValidEntry() throws Exception {
        Result fetched = new Result();
        controller.loadFingerprint(app, fetched);
        assertTrue(fetched.done());
        assertTrue(fetched.fingerprint.matches("[0-9a-f]{64}"));
        // The entry layout is fingerprint#expiry#332#time. The second call is served from that
        // entry, so only one request is made.
        String[] entry = stored().split("#");
        assertEquals(fetched.fingerprint, entry[0]);
        assertEquals(String.valueOf(EXPIRATION_MS), entry[1]);
        assertEquals("332", entry[2]);

        Result cached = new Result();
        controller.loadFingerprint(app, cached);
        assertEquals(fetched.fingerprint, cached.fingerprint);
        assertEquals(1, server.requestCount());
    }

    @Test
    public void loadFingerprintFetchesAgainForAnInvalidEntry() throws Exception {
        long now = System.currentTimeMillis();
        // Each entry fails in a different way: an expiry of 1000 with a last field of 1 instead of
        // the current time, a third field of 331, a non-hex fingerprint, and only three fields.
        // Each one must trigger one more request and replace the entry.
        String[] invalid = {FP + "#1000#332#1", FP + "#3600000#331#" + now,
                "abc#3600000#332#" + now, FP + "#3600000#332"};
        for (int i = 0; i < invalid.length; i++) {
            store(invalid[i]);
            Result result = new Result();
            controller.loadFingerprint(app, result);
            assertTrue(invalid[i], result.done());
            assertEquals(invalid[i], i + 1, server.requestCount());
            assertFalse(stored().startsWith(FP));
        }
    }

    @Test
    public void loadFingerprintReportsAFailureInsteadOfSwallowingIt() {
        // A null context must surface as the callback error "Catch Inner Exception" from both
        // controller classes.
        Result withoutContext = new Result();
        controller.loadFingerprint(null, withoutContext);
        assertEquals("Catch Inner Exception", withoutContext.error.getErrorMsg());
        Result fromFrms = new Result();
        FingerPrintController.getInstance().loadFingerPrint(null, fromFrms);
        assertEquals("Catch Inner Exception", fromFrms.error.getErrorMsg());
    }

    @Test
    public void getCachedFingerprintGivesTheEntryOrFetchesInTheBackground() throws Exception {
        // An empty store gives null at once and starts a background fetch. Once the entry is
        // stored, its first field is returned without a second request.
        assertNull(controller.getCachedFingerprint(app));
        assertTrue(await(() -> !stored().isEmpty()));
        assertEquals(stored().split("#")[0], controller.getCachedFingerprint(app).getFingerPrint());
        assertEquals(1, server.requestCount());
    }

    @Test
    public void buildRequestJsonIsAcceptedByTheServer() throws Exception {
        // Posts the built JSON by hand to show that the server accepts its format and answers with
        // a 64-hex deviceId.
        JSONObject request = controller.buildRequestJson(app);
        assertEquals(PARTNER, request.getString("partnerCode"));
        assertEquals("1", request.getString("platform"));
        HttpURLConnection http = (HttpURLConnection) new URL(server.url()).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, http.getResponseCode());
        String answer = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(new JSONObject(answer).getString("deviceId").matches("[0-9a-f]{64}"));
    }

    @Test
    public void collectDeviceInfoAndEnvironmentCodes() throws Exception {
        Map info = controller.collectDeviceInfo(app);
        assertEquals(app.getPackageName(), info.get("packageName"));
        assertTrue(info.containsKey("androidId"));
        // partnerCode is expected to be absent even though configure() sets
        // ServerConfig.partnerCode, and no value may be null.
        assertFalse(info.containsKey("partnerCode"));
        assertFalse(info.containsValue(null));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // emulatorCode is six binary digits. With the phone permission and the default shadow
        // values, the first and third digits are 0, and rootCode is two digits.
        assertTrue(packageStr(), packageStr().matches(".*emulatorCode=0[01]0[01]{3}&.*"));
        assertTrue(packageStr().matches(".*rootCode=[01]{2}&.*"));
        assertTrue(packageStr().contains("hookTool=FALSE"));

        ShadowBuild.setModel("sdk");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("15555215554");
        PackageInfo tool = new PackageInfo();
        tool.packageName = "com.cyjh.mobileanjian";
        shadowOf(app.getPackageManager()).installPackage(tool);
        // Together, the model, the line number and the installed package make the first, third and
        // fourth digits 1 and set hookTool to TRUE.
        assertTrue(packageStr(), packageStr().matches(".*emulatorCode=1[01]11[01]{2}&.*"));
        assertTrue(packageStr().contains("hookTool=TRUE"));

        // Without the phone permission only that check counts as not found.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertTrue(packageStr(), packageStr().matches(".*emulatorCode=1[01]01[01]{2}&.*"));
    }

    @Test
    public void checkExpiryKeepsTheStoredFingerprint() {
        // A fresh entry with an hour's expiry and the current time is left exactly as stored.
        String entry = FP + "#3600000#332#" + System.currentTimeMillis();
        store(entry);
        controller.checkExpiry(app);
        assertEquals(entry, stored());
    }
}
