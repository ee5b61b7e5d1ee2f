/*
 * Routes an upgrade Intent to where it should run, based on its cmd extra and the run mode from
 * the configuration. Below API 26 it simply starts UpgradeService. From API 26, a foreground run
 * mode starts UpgradeService as a foreground service with notification extras. Any other mode
 * schedules an immediate job on UpgradeJobService that carries the intent extras.
 */
package cn.dradaria.upgrade.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import cn.dradaria.upgrade.api.NubiaUpdateConfiguration;
import cn.dradaria.upgrade.api.RunMode;
import cn.dradaria.upgrade.util.NuLog;

public class UpgradeScheduler {

    private final static String TAG = "UpgradeScheduler";

    private UpgradeScheduler() {
    }

    /**
     * API 26 is the level where startForegroundService and notification channels become available.
     */
    public static boolean isSupportForegroundService() {
        return Build.VERSION.SDK_INT >= 26;
    }

    public static void schedule(Context context, Intent intent, NubiaUpdateConfiguration configuration) {
        if(!isSupportForegroundService()) {
            intent.setClass(context, UpgradeService.class);
            context.startService(intent);
            return;
        }

        // A missing cmd reads as 0 and falls to the default branch, so the intent is dropped after
        // a warning.
        int cmd = intent.getIntExtra("cmd", 0);
        RunMode runMode = null;
        switch (cmd) {
            case 1: {
                // 下载
                runMode = configuration.getDownloadRunMode();
                break;
            }
            case 2: {
                // 安装
                runMode = configuration.getInstallRunMode();
                break;
            }
            default:
                NuLog.w(TAG, "unsupport cmd:" + cmd);
                return;
        }

        NuLog.d(TAG, "cmd:"+cmd+" runMode:"+runMode);

        if(runMode instanceof RunMode.ForegroundRunMode) {
            intent.setClass(context, UpgradeService.class);
            RunMode.ForegroundRunMode fRunMode = (RunMode.ForegroundRunMode)runMode;
            // UpgradeService reads these two extras to build its foreground notification.
            intent.putExtra("notification_icon", fRunMode.getNotificationIcon());
            intent.putExtra("notification_title", fRunMode.getNotificationTitle());
            context.startForegroundService(intent);
        }else {
            intent.putExtra("job_pid", android.os.Process.myPid()); // 当进程重启时取消这个job
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            Bundle bundle = intent.getExtras();
            // The job id is the low 32 bits of the current time in milliseconds, so two calls in
            // the same millisecond get the same id.
            int jobId = (int)System.currentTimeMillis();
            // A deadline of 0 lets the job run as soon as possible. The extras are transient, so
            // they are not kept across reboots.
            jobScheduler.schedule(new JobInfo.Builder(jobId,
                    new ComponentName(context, UpgradeJobService.class))
                    .setOverrideDeadline(0)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setRequiresCharging(false)
                    .setRequiresDeviceIdle(false)
                    .setTransientExtras(bundle)
                    .build());
        }
    }
}
