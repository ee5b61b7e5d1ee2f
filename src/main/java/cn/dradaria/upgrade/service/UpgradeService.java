/*
 * Runs an UpgradeWork instance inside an Android service and forwards the service lifecycle to it:
 * creation, each start command and destruction. The worker reports back through onWorkTerminated,
 * which stops the service. Each start first tries to put the service in the foreground, with a
 * notification whose icon and title come from the start intent, and then hands the intent to the
 * worker. Binding is not supported.
 */
package cn.dradaria.upgrade.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;

import cn.dradaria.upgrade.util.NuLog;

/**
 * A service.
 * 
 */
public class UpgradeService extends Service implements UpgradeWork.WorkListener {
	private static final String TAG = "UpgradeService";
    private static final int FOREGROUND_NOTIFICATION_ID = 1;

	/**
	 * One worker per service instance, created along with it and used by every lifecycle callback.
	 */
	private UpgradeWork mUpgradeWork = new UpgradeWork();     // the upgrade worker

	@Override
	public void onCreate() {
		super.onCreate();

        // The listener is set before the worker's onCreate, so a termination reported during that
        // setup is not lost.
        mUpgradeWork.setWorkListener(this);
        mUpgradeWork.onCreate(this, TAG);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs before the worker sees the intent. A service started with startForegroundService
        // has to call startForeground shortly after it starts.
        showForegroundNotificaitonIfNeed(intent);
		mUpgradeWork.onStartCommand(intent);
		// START_STICKY asks the system to restart the service after it is killed, possibly with a
		// null intent. The notification helper and the worker then receive that null intent.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        mUpgradeWork.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service is driven only through start
		// commands.
		return null;
	}

    @Override
    public void onWorkTerminated() {
        stopSelf();
    }

    @SuppressLint("NewApi")
    private void showForegroundNotificaitonIfNeed(Intent intent) {
        if (intent != null && UpgradeScheduler.isSupportForegroundService()) {
            try {
                // The icon resource defaults to 0 and the title to null when the extras are
                // missing.
                int smallIconIdRes = intent.getIntExtra("notification_icon", 0);
                String title = intent.getStringExtra("notification_title");

                String NOTIFICATION_CHANNEL_ID = "UpgradeService";
                String channelName = "UpgradeService";
                NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName,
                    NotificationManager.IMPORTANCE_NONE);
                chan.setLightColor(Color.BLUE);
                chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                manager.createNotificationChannel(chan);

                Notification notification = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID).setOngoing(true)
                        .setSmallIcon(smallIconIdRes).setContentTitle(title).setPriority(Notification.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_SERVICE).setContentIntent(null).build();

                // startForeground needs a non-zero id. Any exception here is logged, and the
                // service keeps running without the foreground notification.
                startForeground(FOREGROUND_NOTIFICATION_ID, notification);
            } catch (Exception ex) {
                NuLog.i(TAG, "start notification err " + ex.getMessage());
            }
        }
    }
}
