/*
 * A process-wide singleton that keeps one pending wall-clock alarm, which starts CollectionService
 * after a given interval. init or setContext must run before scheduleNext, because alarmManager()
 * and collectionIntent() dereference the stored context.
 */
package cn.com.dorrario.android.update;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.com.dorrario.android.collection.CollectionService;

/**
 * 指纹定时更新：在 now + 过期时间 设置一个闹钟，到时启动 CollectionService 重新采集
 */
public class AlarmScheduler {

    public static boolean enabled = true;

    private static final AlarmScheduler INSTANCE = new AlarmScheduler();

    private Context context;

    private long interval;

    public static AlarmScheduler getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        // Keeps the application context, which lives as long as the process, instead of the
        // caller's context.
        this.context = context.getApplicationContext();
    }

    public void init(Context context) {
        setContext(context);
    }

    public void setExpireTime(long expireTime) {
        this.interval = expireTime;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void start() {
        scheduleNext();
    }

    public void scheduleNext() {
        // RTC uses wall-clock time and does not wake a sleeping device. An interval of 3600000 set
        // at time 1000 fires at 3601000, and set replaces any alarm already holding the same
        // PendingIntent.
        alarmManager().set(AlarmManager.RTC, System.currentTimeMillis() + interval, collectionIntent());
    }

    public void cancelNext() {
        if (context != null) {
            alarmManager().cancel(collectionIntent());
        }
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent collectionIntent() {
        return PendingIntent.getService(context, 0, new Intent(context, CollectionService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
