/*
 * Runs upgrade commands as JobScheduler jobs, forwarding each accepted job's transient extras to a
 * shared UpgradeWork as an Intent. onStartJob filters out duplicates by cmd and stale jobs by pid
 * before accepting a job. Accepted jobs stay in mJobParameters while the work runs. When
 * UpgradeWork reports termination through the WorkListener callback, every kept job is finished at
 * once.
 */
package cn.dradaria.upgrade.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Bundle;

import cn.dradaria.upgrade.util.NuLog;

import java.util.ArrayList;
import java.util.List;

public class UpgradeJobService extends JobService implements UpgradeWork.WorkListener {

    private final static String TAG = "UpgradeJobService";

    private UpgradeWork mUpgradeWork = new UpgradeWork();
    /**
     * Holds the jobs currently kept open: onStartJob adds, onStopJob removes by job id, and
     * onWorkTerminated finishes and clears them all.
     */
    private List<JobParameters> mJobParameters = new ArrayList<JobParameters>();

    @Override
    public void onCreate() {
        super.onCreate();
        mUpgradeWork.setWorkListener(this);
        mUpgradeWork.onCreate(this, TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUpgradeWork.onDestroy();
    }

    @Override
    public void onWorkTerminated() {
        NuLog.i(TAG, "onWorkTerminated:" + mJobParameters.size());
        // Passing false asks JobScheduler not to reschedule. The list is cleared afterwards so
        // that a later termination does not finish the same jobs twice.
        for (JobParameters item : mJobParameters) {
            NuLog.d(TAG, "jobFinished:" + toJobStr(item));
            // JobService.jobFinished
            jobFinished(item, false);
        }
        mJobParameters.clear();
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        NuLog.i(TAG, "onStartJob:" + toJobStr(jobParameters));
        Bundle extras = jobParameters.getTransientExtras();
        int cmd = getCmd(extras);
        // Reject a job whose cmd is already running
        for (JobParameters item : this.mJobParameters) {
            if (getCmd(item.getTransientExtras()) == cmd) {
                NuLog.w(TAG, "FORBIDDEN: has contain sample cmd");
                return false;
            }
        }

        // A job carrying a pid other than the current one was scheduled by an earlier process
        int newPid = mUpgradeWork.getDownloadCallingPid(extras);
        int oldPid = extras.getInt("job_pid", -1);
        NuLog.d(TAG, "oldPid:"+oldPid+" newPid:"+newPid);
        // -1 is the default when job_pid is missing, so jobs without a pid skip this check.
        if(oldPid != -1) {
            if(oldPid != newPid) {
                NuLog.w(TAG, "FORBIDDEN: this job from system cache");
                return false;
            }
        }

        mJobParameters.add(jobParameters);

        Intent intent = new Intent();
        intent.putExtras(extras);
        mUpgradeWork.onStartCommand(intent);

        // Returning true keeps the job open until jobFinished is called from onWorkTerminated.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        NuLog.i(TAG, "onStopJob:" + toJobStr(jobParameters));
        // Only the tracking entry is dropped; UpgradeWork is not told to stop. Returning false
        // asks JobScheduler not to retry. The break matters: continuing a for-each loop after a
        // remove would throw ConcurrentModificationException.
        for (JobParameters item : this.mJobParameters) {
            if (item.getJobId() == jobParameters.getJobId()) {
                NuLog.w(TAG, "onStopJob find in running job");
                mJobParameters.remove(item);
                break;
            }
        }
        return false;
    }

    private static String toJobStr(JobParameters jobParameters) {
        return jobParameters.getJobId() + "-" + getExtraInfos(jobParameters);
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so all jobs without cmd share cmd 0, and a second
     * such job is rejected while the first is kept.
     */
    private static int getCmd(Bundle bundle) {
        return bundle.getInt("cmd");
    }

    /**
     * Defaults to 0, unlike the -1 default that onStartJob uses; this value serves only for
     * logging.
     */
    private static int getJobPid(Bundle bundle) {
        return bundle.getInt("job_pid");
    }

    private static String getExtraInfos(JobParameters jobParameters) {
        Bundle bundle = jobParameters.getTransientExtras();
        String info = "CMD:" + getCmd(bundle) + " " + "JOB_PID:" + getJobPid(bundle);
        return info;
    }
}
