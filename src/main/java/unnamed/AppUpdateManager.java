/*
 * Runs an update check for the host app before a payment, then routes the payment request.
 * checkVersion stores the activity, package name and payInfo map, shows a loading dialog through
 * the handler, and asks the upgrade library for a version. UpdateVersionListener then shows an
 * update dialog, installs a package, or calls dispatchRequest. dispatchRequest picks a contract
 * action, a server channel check or a channel query, and the channel callbacks end in
 * startPayActivity or startDirectPayActivity. The helper classes read and write this object's
 * package-private fields, so it holds the state of one payment at a time. initUpdateManager must
 * run before checkVersion and registerDownloadListener.
 */
package unnamed;

import cn.dradaria.paycomponent.R;
import cn.dradaria.paycomponent.netv2.Request;
import cn.dradaria.paycomponent.network.Urls;
import cn.dradaria.paycomponent.utils.PayLog;
import cn.dradaria.paycomponent.utils.ReportUtils;
import cn.dradaria.paycomponent.utils.StorageUtils;
import cn.dradaria.paycomponent.utils.WXPayUtil;
import cn.dradaria.paycomponent.view.BasicDialogFragment;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.paycomponent.AppContext;
import cn.dradaria.paycomponent.model.PayChannelBean;
import cn.dradaria.upgrade.api.NubiaUpdateConfiguration;
import cn.dradaria.upgrade.api.NubiaUpgradeManager;
import cn.dradaria.upgrade.http.IDownLoadListener;
import cn.dradaria.upgrade.http.IGetVersionListener;
import cn.dradaria.upgrade.model.VersionData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用自更新管理类
 *
 */
public class AppUpdateManager {
    private static final String TAG = "AppUpdateManager";
    /**
     * Created lazily by getInstance, but the public constructor can still make separate objects.
     */
    private static AppUpdateManager instance = null;
    NubiaUpgradeManager upgradeManager;
    /**
     * Kept so that UpdateVersionListener can rebuild it and read the silent-download flag.
     */
    NubiaUpdateConfiguration.Builder upgradeConfig;

    String packageName;
    /**
     * Set by UpdateVersionListener.onGetNewVersion and read by the install calls and the
     * download-complete handler.
     */
    VersionData versionData;
    /**
     * Filled by PayChannelCallback from the channel that matches pay_channel_tag_new, and passed
     * on to the direct pay screen.
     */
    String sessionId;
    /**
     * The caller's activity from checkVersion. Dialogs attach to it, and most failure paths finish
     * it.
     */
    Activity activity;
    Context context;
    HashMap<String, Object> payInfo;

    /**
     * Handler's no-argument constructor binds to the looper of the thread that builds this object,
     * so the first getInstance call must run on a thread with a Looper.
     */
    Handler handler = new UpdateHandler(this);

    IGetVersionListener versionListener = new UpdateVersionListener(this);
    private IDownLoadListener downloadListener = new UpdateDownloadListener(this);

    /**
     * Each showLoading replaces this reference, and hideLoading dismisses only the latest
     * fragment.
     */
    private DialogFragment loadingDialog = null;

    public AppUpdateManager(Context context) {
        this.context = context;
    }

    public static AppUpdateManager getInstance() {
        if (null == instance) {
            // Built on the first call with AppContext.getInstance() as its context.
            instance = new AppUpdateManager(AppContext.getInstance());
        }
        return instance;
    }

    /**
     * upgradeManager is null until initUpdateManager runs, so an earlier call throws
     * NullPointerException.
     */
    public void registerDownloadListener() {
        upgradeManager.addDownLoadListener(downloadListener);
    }

    public void unregisterDownloadListener() {
        // Nothing was registered when no update check ran (initUpdateManager not called).
        if (upgradeManager == null) {
            return;
        }
        upgradeManager.removeDownloadListener(downloadListener);
    }

    /**
     * 初始化更新管理
     */
    public void initUpdateManager() {
        PayLog.i(TAG, "initUpdateManager");
        upgradeConfig = new NubiaUpdateConfiguration.Builder();
        upgradeConfig.setAppName("update");
        // isLocalPackageReady reads this same cache subfolder and UpdateCleanupTask wipes it. When
        // the folder can't be obtained, no download path is set on the builder.
        File file = StorageUtils.getOwnCacheDirectory(context, "nubiaPayComponent/update");
        String downloadPath = null;

        if (file != null) {
            downloadPath = file.getAbsolutePath();
            upgradeConfig.setDownloadPath(downloadPath);
        }

        // No notification, silent install on, silent download off. With silent download off,
        // UpdateVersionListener shows dialogs instead of waiting for the download.
        upgradeConfig.setShowNotification(false);
        upgradeConfig.setSilentInstall(true);
        upgradeConfig.setSilentDownload(false);
        PayLog.i(TAG, "download_file---->" + file);
        PayLog.i(TAG, "downloadPath2->" + downloadPath);
        PayLog.i(TAG, "Urls.IS_DEBUG->" + Urls.isDebug());
        // Urls.isDebug() selects either the debug or the release pair of app id and key for the
        // upgrade service.
        String id = Urls.isDebug() ? "YOUR_DEBUG_APP_ID" : "YOUR_APP_ID";
        String key = Urls.isDebug() ? "YOUR_DEBUG_APP_KEY" : "YOUR_APP_KEY";
        upgradeManager = NubiaUpgradeManager.getInstance(context, id, key);
        upgradeManager.debug(Urls.isDebug());
        upgradeManager.setConfiguration(upgradeConfig.build());
    }

    /**
     * 检查版本，注，该方法必须在调用{@link #initUpdateManager()}方法之后调用，否则无效
     */
    public void checkVersion(Activity activity, String pkName, HashMap<String, Object> payInfo) {
        this.packageName = pkName;
        this.payInfo = payInfo;
        this.activity = activity;
        // The result arrives later on versionListener. Message 1 makes UpdateHandler show the
        // loading dialog while the check runs.
        upgradeManager.getVersion(context, versionListener);
        handler.sendEmptyMessage(1);
    }

    /**
     * 请求支付通道
     */
    private void requestPayChannel() {
        // Only these four payInfo entries are sent. A missing key goes in as a null value, which
        // HashMap accepts.
        Map<String, Object> stringParams = new HashMap<String, Object>();
        stringParams.put("app_id", payInfo.get("app_id"));
        stringParams.put("uid", payInfo.get("uid"));
        stringParams.put("pay_channel_tag_new", payInfo.get("pay_channel_tag_new"));
        stringParams.put("amount", payInfo.get("amount"));

        // PayChannelCheckCallback receives the server answer and picks the direct or the ordinary
        // channel query.
        Request.doReq(stringParams, Urls.getCheckPayChannelUrl(), new PayChannelCheckCallback(this));
    }

    /**
     * Fetches channels into PayChannelCallback, which stores the matching session id and opens
     * DirectPayActivity.
     */
    final void queryChannelForDirectPay() {
        PayLog.d(TAG, "getChannel--------");
        ChannelFetcher fetcher = new ChannelFetcher(activity);
        fetcher.fetchChannels(payInfo, new PayChannelCallback(this));

    }

    /**
     * Fetches channels into DirectPayChannelCallback, which opens the screen that startPayActivity
     * chooses.
     */
    final void queryChannelForPay() {
        PayLog.d(TAG, "getChannel--------");
        ChannelFetcher fetcher = new ChannelFetcher(activity);
        fetcher.fetchChannels(payInfo, new DirectPayChannelCallback(this));
    }

    final void dispatchRequest() {
        // A missing request_type key counts as empty and takes the payment path.
        String requestType = "";
        if (payInfo.containsKey("request_type")) {
            requestType = (String) payInfo.get("request_type");
            PayLog.i(TAG, "requestType=" + requestType);
        }
        // Example: with request_type absent and pay_channel_tag_new "x", the call goes to
        // requestPayChannel. With the tag empty or absent, it goes straight to queryChannelForPay.
        if (TextUtils.isEmpty(requestType) || requestType.equals("request_type_contract")) {
            PayLog.d(TAG, "check paychannel tag--------");
            if (payInfo.containsKey("pay_channel_tag_new")
                    && !TextUtils.isEmpty((String) payInfo.get("pay_channel_tag_new"))) {
                requestPayChannel();
            } else {
                queryChannelForPay();
            }
        } else {
            dispatchRequestType(requestType);
        }
    }

    private void dispatchRequestType(String requestType) {
        // Any other request type is ignored.
        switch (requestType) {

            case "request_type_unContract":
                WXPayUtil.withHoldUnContractSendResult(payInfo, activity, packageName);
                break;
            case "request_type_query_unContract":
                WXPayUtil.queryContractSendResult(payInfo, activity, packageName);
                break;

        }
    }

    void startPayActivity(PayChannelBean payChannelBean) {
        // Disk reads are allowed for the launch, and the saved policy is put back at the end.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        StrictMode.allowThreadDiskReads();
        String className = "cn.dradaria.paycomponent.activity.PayActivity";
        String type = "1";
        // Orientation and the channel's screen status pick both the activity and the type reported
        // as display_template. Portrait with vertical status 1 gives PDPayActivity and "2".
        // Landscape with horizontal status 1 gives LDPayActivity and "3". Every other case keeps
        // PayActivity and "1".
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.e("nubia_pay", "UpgradeActivity竖屏");
            if (payChannelBean.getVerticalScreenStatus() == 1) {
                className = "cn.dradaria.paycomponent.activity.PDPayActivity";
                type = "2";
            } else if (payChannelBean.getVerticalScreenStatus() == 2) {
                className = "cn.dradaria.paycomponent.activity.PayActivity";
            } else if (payChannelBean.getVerticalScreenStatus() == 0) {
                className = "cn.dradaria.paycomponent.activity.PayActivity";
            }
        } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e("nubia_pay", "UpgradeActivity横屏");
            if (payChannelBean.getHorizontalScreenStatus() == 1) {
                className = "cn.dradaria.paycomponent.activity.LDPayActivity";
                type = "3";
            }
        }

        // On API level 26 the choice above is overridden with the default. Example: portrait with
        // status 1 still ends as PayActivity with type "1".
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            className = "cn.dradaria.paycomponent.activity.PayActivity";
            type = "1";
        }

        Intent intent = new Intent();
        intent.setClassName(context, className);
        // With payInfo null, nothing is started or reported.
        if (payInfo != null) {
            intent.putParcelableArrayListExtra("payChannels", payChannelBean.getPayChannel());
            intent.putExtra("pay_info", payInfo);
            intent.putExtra("package_name", packageName);
            activity.startActivityForResult(intent, 0);
            //上报埋点
            trackPayOrderEvent(payInfo, type);
        }
        StrictMode.setThreadPolicy(oldPolicy);
    }

    /**
     * Any exception is printed and swallowed, so the caller never sees a failed launch.
     */
    final void startDirectPayActivity() {
        try {
            StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
            StrictMode.allowThreadDiskReads();
            Intent intent = new Intent();

            intent.setClassName(context, "cn.dradaria.paycomponent.activity.DirectPayActivity");

            if (payInfo != null) {
                intent.putExtra("pay_info", payInfo);
                intent.putExtra("package_name", packageName);
                // Holds whatever PayChannelCallback last stored, which may be null.
                intent.putExtra("sessionId", sessionId);
                activity.startActivityForResult(intent, 0);
                //上报埋点
                trackDirectPayEvent(payInfo);
            }
            StrictMode.setThreadPolicy(oldPolicy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 统计上报
     */
    private void trackPayOrderEvent(Map<String, Object> payInfo, String type) {
        // Reports under pay_order_count, with the template type from startPayActivity and the
        // channel taken from channel_dis.
        PayLog.i(TAG, "trackCommitEvent");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("cp_appid", payInfo.get("app_id"));
        map.put("cp_order", payInfo.get("cp_order_id"));
        map.put("uid", payInfo.get("uid"));
        map.put("pay_channel", payInfo.get("channel_dis"));
        map.put("display_template", type);
        ReportUtils.trackCustomEvent("pay_order_count", map);
    }

    /**
     * 直接支付统计上报
     */
    private void trackDirectPayEvent(Map<String, Object> payInfo) {
        PayLog.i(TAG, "trackCommitDirectEvent");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("cp_appid", payInfo.get("app_id"));
        map.put("cp_order", payInfo.get("cp_order_id"));
        map.put("uid", payInfo.get("uid"));
        // The channel comes from pay_channel_tag_new rather than channel_dis, and direct_pay marks
        // this as the direct path.
        map.put("pay_channel", (String) this.payInfo.get("pay_channel_tag_new"));
        map.put("direct_pay", "1");
        ReportUtils.trackCustomEvent("pay_order_count", map);
    }

    /**
     * 判断本地是否有该更新包
     */
    boolean isLocalPackageReady(String packageName, String version, Context context) {
        // Looks for a file named by the first argument in the update cache folder; callers pass
        // the new package checksum there. It returns true only when that file parses as a package
        // whose versionCode, as a string, equals version. Example: versionCode 120 matches "120"
        // but not "0120".
        boolean result = false;
        String path = "";
        File file = StorageUtils.getOwnCacheDirectory(this.context, "nubiaPayComponent/update");
        if (file != null) {
            path = file.getAbsolutePath() + "/" + packageName;
        }
        PayLog.i(TAG, "path=======" + path);
        // The cache directory comes from the field context, while the package manager comes from
        // the argument.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            //判断文件是否存在
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo;

            packageInfo = pm.getPackageArchiveInfo(path,
                    PackageManager.GET_ACTIVITIES);
            PayLog.i(TAG, "versionCode====" + version);
            // 无法解析的安装包视为本地没有
            if (packageInfo != null) {
                String checksum = String.valueOf(packageInfo.versionCode);
                PayLog.i(TAG, "packageInfo.versionCode====" + packageInfo.versionCode);
                result = version.equals(checksum);
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 清空文件
     */
    void deleteRecursively(File fileOrDirectory) {

        // Deletes children before their directory, because a non-empty directory can't be removed.
        // A path that is neither a file nor a directory, such as a missing one, is left alone. The
        // results of delete are not checked.
        if (fileOrDirectory.isFile())
            fileOrDirectory.delete();

        else if (fileOrDirectory.isDirectory()) {
            // listFiles returns null on an I/O error, and the directory delete is still attempted
            // then.
            File[] childFiles = fileOrDirectory.listFiles();
            if (childFiles != null && childFiles.length != 0) {
                for (File child : childFiles) {
                    deleteRecursively(child);
                }
                fileOrDirectory.delete();
            } else {
                fileOrDirectory.delete();
            }


        }

    }

    void showForceUpdateDialog(VersionData versionData) {
        // The force dialog shows update_content1. Its buttons go to UpdateDialogConfirmListener
        // with this versionData, and any dismissal finishes the activity.
        View content = LayoutInflater.from(activity).inflate(R.layout.dialog_progress, null);
        TextView contentText = (TextView) content.findViewById(R.id.txt_message);
        contentText.setText(activity.getString(R.string.update_content1));
        new DialogPlus.Builder(activity)
                .setContentHolder(new ViewHolder(content))
                .setOnDismissListener(new FinishOnDismissListener(this))
                .setCancelable(true)
                .setOnClickListener(new UpdateDialogConfirmListener(this, versionData))
                .setFooter(R.layout.dialog_update_double_button)
                .create().show();

    }

    final void showNormalUpdateDialog(VersionData versionData) {
        // The normal dialog shows update_content2. Its buttons go to UpdateDialogCancelListener,
        // and dismissal finishes the activity.
        View content = LayoutInflater.from(activity).inflate(R.layout.dialog_progress, null);
        TextView contentText = (TextView) content.findViewById(R.id.txt_message);
        contentText.setText(activity.getString(R.string.update_content2));
        new DialogPlus.Builder(activity)
                .setContentHolder(new ViewHolder(content))
                .setOnDismissListener(new FinishOnCancelListener(this))
                .setCancelable(true)
                .setOnClickListener(new UpdateDialogCancelListener(this))
                .setFooter(R.layout.dialog_update_double_button)
                .create().show();
    }

    final void showLoading() {
        try {
            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
            // A new fragment is made on each call. It is not cancelable, so back press can't close
            // it.
            loadingDialog = new BasicDialogFragment();
            loadingDialog.setCancelable(false);
            transaction.add(loadingDialog, getClass().getSimpleName());
            // commitAllowingStateLoss avoids the exception that commit throws once the activity
            // has saved its state.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Logger2.debug(e.getMessage());
        }
    }

    final void hideLoading() {
        try {
            if (null != loadingDialog) {
                loadingDialog.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            Logger2.error(e.getMessage());
            if (loadingDialog != null) {
                // If dismissing throws, the fragment's view teardown is called directly as a
                // fallback.
                loadingDialog.onDestroyView();
            }
        }
    }

}
