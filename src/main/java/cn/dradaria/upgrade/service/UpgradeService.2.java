/*
 * Runs the shared UpgradeWork inside a started service, the path used below API 26 and for the
 * foreground run mode. Each start command first tries to post a foreground notification, then
 * hands the intent to UpgradeWork. When the work reports termination, the service stops itself.
 */
package cn.dradaria.upgrade.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;

import cn.dradaria.upgrade.util.NuLog;

public class UpgradeService extends Service implements UpgradeWork.WorkListener {

    private final static String TAG = "UpgradeService";

    private final static int FOREGROUND_NOTIFICATION_ID = 1;
    private UpgradeWork mUpgradeWork = new UpgradeWork();

    @Override
    public void onCreate() {
        super.onCreate();
        mUpgradeWork.setWorkListener(this);
        mUpgradeWork.onCreate(this, TAG);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showForegroundNotificaitonIfNeed(intent);
        mUpgradeWork.onStartCommand(intent);
        // START_STICKY lets the system restart the service after it is killed, possibly with a
        // null intent, which showForegroundNotificaitonIfNeed checks for.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUpgradeWork.onDestroy();
    }

    @Override
    public void onWorkTerminated() {
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and can only be started.
        return null;
    }

    @SuppressLint("NewApi")
    private void showForegroundNotificaitonIfNeed(Intent intent) {
        // The API level check guards the API 26 calls below, which is why the NewApi lint is
        // suppressed. Below API 26 no notification is posted and the service stays in the
        // background.
        if(null != intent && UpgradeScheduler.isSupportForegroundService()) {
            try {
                // The icon and title come from the extras that UpgradeScheduler adds for the
                // foreground run mode. Without them, the icon is 0 and the title is null.
                int notification_icon = intent.getIntExtra("notification_icon", 0);
                String notification_title = intent.getStringExtra("notification_title");

                String id = UpgradeService.TAG;
                String name = UpgradeService.TAG;

                // The channel id and name both reuse TAG, and IMPORTANCE_NONE keeps the channel
                // silent.
                int importance = NotificationManager.IMPORTANCE_NONE;
                NotificationChannel mChannel = new NotificationChannel(id, name, importance);
                mChannel.setLightColor(Color.BLUE);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.createNotificationChannel(mChannel);

                Notification notification = new Notification.Builder(this, id)
                        .setOngoing(true)
                        .setSmallIcon(notification_icon)
                        .setContentTitle(notification_title)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setContentIntent(null)
                        .build();

                startForeground(FOREGROUND_NOTIFICATION_ID, notification);
            }catch (Exception e) {
                NuLog.i(TAG, "start notification err "+e.getMessage());
            }
        }
    }
}
