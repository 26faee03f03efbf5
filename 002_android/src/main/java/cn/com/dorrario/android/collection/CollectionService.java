/*
 * Runs one fingerprint collection per start request and then stops itself; start() and the alarm
 * from AlarmScheduler both launch it.
 */
package cn.com.dorrario.android.collection;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.com.dorrario.android.controller.FingerprintController;

/**
 * 后台采集：启动后采集设备信息并发送，随后自行停止
 */
public class CollectionService extends Service {

    public static void start(Context context) {
        context.startService(new Intent(context, CollectionService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FingerprintController.getInstance().collectFingerprint(this);
        // stopSelf(startId) stops only if this was the latest start, and START_NOT_STICKY keeps a
        // killed service from being recreated.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
