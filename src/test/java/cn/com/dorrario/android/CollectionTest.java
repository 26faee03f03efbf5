/*
 * Robolectric tests for the background path: starting CollectionService, the alarm that restarts
 * it after a fetch, and how cache hits, free, cancelUpdate and closeUpdate add or remove that
 * alarm. Robolectric only records started services, so these tests run them by hand through
 * runStartedService.
 */
package cn.com.dorrario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import cn.com.dorrario.android.storage.FingerprintStorage;
import cn.com.dorrario.android.collection.CollectionService;
import cn.com.dorrario.android.configuration.BSPolicy;
import cn.com.dorrario.android.controller.FingerPrintController;
import cn.com.dorrario.android.controller.FingerPrintData;
import cn.com.dorrario.android.controller.FingerprintController;
import cn.com.dorrario.android.fingerprint.FRMS;
import cn.com.dorrario.android.obj.FingerprintResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest extends ServerTestSupport {

    private ShadowAlarmManager alarms() {
        // The shadow of the real AlarmManager, through which the tests list, peek at and fire
        // scheduled alarms.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Runs the service that was last started, as Android would. */
    private void runStartedService() {
        // getNextStartedService pops the recorded intent. The service is then created and given
        // startCommand with flags 0 and startId 1, so its stopSelf(startId) matches.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CollectionService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(CollectionService.class, started).create().startCommand(0, 1);
    }

    private void storeValidEntry() {
        // A 32-hex fingerprint with EXPIRATION_MS, saved directly so the next lookup is answered
        // from storage without a request.
        FingerprintStorage.saveFingerprint(app, new FingerprintResponse(
                "0123456789abcdef0123456789abcdef", EXPIRATION_MS, "trace", "device"));
    }

    @Test
    public void initStartsCollectionServiceThatStoresTheAnswer() throws Exception {
        hostMetaData(server.url(), PARTNER, SECRET);
        FRMS.getInstance().init(app);
        runStartedService();
        assertTrue(await(() -> !stored().isEmpty()));
        // The stored entry has four #-separated fields: 64 hex characters, EXPIRATION_MS, 332, and
        // then digits.
        assertTrue(stored().matches("[0-9a-f]{64}#" + EXPIRATION_MS + "#332#\\d+"));
    }

    @Test
    public void initWithPolicyConfiguresTheServiceRequest() throws Exception {
        // The same flow as the meta-data test, but the url, partner code and secret come from a
        // BSPolicy.
        BSPolicy policy = new BSPolicy();
        policy.setUrl(server.url());
        policy.setPartnerCode(PARTNER);
        policy.setSignature(SECRET);
        FRMS.getInstance().init(app, policy);
        runStartedService();
        assertTrue(await(() -> !stored().isEmpty()));
    }

    @Test
    public void startCollectionStartsTheService() {
        // Only checks that the intent was sent; the service is not run, so nothing is fetched.
        FingerprintController.getInstance().startCollection(app);
        assertEquals(CollectionService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void prefetchAndCollectFingerprintStoreWithoutTheService() throws Exception {
        hostMetaData(server.url(), PARTNER, SECRET);
        FRMS.getInstance().getFingerPrint(app, null);
        assertTrue(await(() -> !stored().isEmpty()));
        // Clearing the store between the three calls makes each one fetch, which gives three
        // requests and no recorded service start.
        FingerprintStorage.clearFingerprint(app);

        FingerPrintController.getInstance().prefetch(app);
        assertTrue(await(() -> !stored().isEmpty()));
        FingerprintStorage.clearFingerprint(app);

        FingerprintController.getInstance().collectFingerprint(app);
        assertTrue(await(() -> !stored().isEmpty()));
        assertEquals(3, server.requestCount());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void alarmAfterFetchStartsServiceThatFetchesAgain() throws Exception {
        hostMetaData(server.url(), PARTNER, SECRET);
        long before = System.currentTimeMillis();
        FRMS.getInstance().getFingerPrint(app, null);
        assertTrue(await(() -> !stored().isEmpty()));
        String firstTrace = FingerPrintData.getInstance().getTraceId();

        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The bounds follow scheduleNext's now + interval: the trigger lies between the time
        // before the fetch plus EXPIRATION_MS and the time after it plus EXPIRATION_MS.
        assertTrue(alarm.triggerAtTime >= before + EXPIRATION_MS);
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + EXPIRATION_MS);

        alarms().fireAlarm(alarm);
        runStartedService();
        // A fresh fetch gives a new traceId, which is what the await watches for, and afterwards
        // exactly one alarm is pending again.
        assertTrue(await(() -> !firstTrace.equals(FingerPrintData.getInstance().getTraceId())));
        assertEquals(2, server.requestCount());
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void cacheHitSetsTheAlarmUnlessUpdatesAreClosedAndFreeCancelsIt() throws Exception {
        hostMetaData(server.url(), PARTNER, SECRET);
        storeValidEntry();
        Result hit = new Result();
        FRMS.getInstance().getFingerPrint(app, hit);
        // The answer comes from the stored entry, yet the cache hit alone still schedules the
        // alarm.
        assertEquals("0123456789abcdef0123456789abcdef", hit.fingerprint);
        assertEquals(1, alarms().getScheduledAlarms().size());

        FRMS.getInstance().free();
        assertEquals(0, alarms().getScheduledAlarms().size());

        FingerprintController.getInstance().loadFingerprint(app, null);
        assertEquals(1, alarms().getScheduledAlarms().size());
        FingerprintController.getInstance().cancelUpdate();
        assertEquals(0, alarms().getScheduledAlarms().size());

        // After closeUpdate, a cache hit schedules no alarm, makes no request and leaves the entry
        // stored.
        FRMS.getInstance().closeUpdate();
        FRMS.getInstance().getFingerPrint(app, new Result());
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertEquals(0, server.requestCount());
        assertNotEquals("", stored());
    }
}
