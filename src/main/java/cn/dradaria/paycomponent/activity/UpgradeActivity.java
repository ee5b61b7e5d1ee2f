/*
 * Transit page that runs before the update check, reading "pay_info" and "package_name" from the
 * intent. If the "isLoad" preference shows the agreement was accepted earlier, it starts the
 * reporting SDK with the uid and moves to the permission step. Otherwise it first shows a dialog
 * linking the user agreement and the privacy policy; confirming stores the flag and continues,
 * while cancel or the back key closes the page. In the permission step, RequestPermissionUtils is
 * asked first, the runtime permission check is the fallback, and update() is the final step. Any
 * activity result closes this page.
 */
package cn.dradaria.paycomponent.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.dradaria.paycomponent.AppContext;
import cn.dradaria.paycomponent.R;
import cn.dradaria.paycomponent.network.Urls;
import cn.dradaria.paycomponent.utils.PayLog;
import cn.dradaria.paycomponent.utils.ReportUtils;
import cn.dradaria.paycomponent.utils.RequestPermissionUtils;
import cn.dradaria.paycomponent.view.CenterDialog;
import cn.dradaria.paycomponent.view.XToast;
import cn.dradaria.upgrade.util.NuLog;

import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.AppUpdateManager;

/**
 * 检测更新的中转 activity
 *
 */
public class UpgradeActivity extends Activity {

    private String TAG = "nubia_pay";
    private String mPackageName;
    private HashMap<String, Object> mPayInfoMap;
    /**
     * Created on first use by validPermission, which runs before each read of this list.
     */
    private List<String> mReuqests;

    /**
     * Request code that onRequestPermissionsResult matches against.
     */
    public static final int REQUEST_ALL_PERMISSION = 0x12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Any exception here, such as "pay_info" not being a HashMap or being absent when the flag
        // is set, shows a toast and closes the page.
        try {
            if (getIntent() != null) {
                mPayInfoMap = (HashMap<String, Object>) getIntent().getSerializableExtra("pay_info");
                mPackageName = getIntent().getStringExtra("package_name");
            }
            showAndUpate();
        } catch (Exception e) {
            PayLog.d(TAG, "onCreate check params." + ":" + e.getMessage());
            XToast.showToast("启动错误：请检查支付信息", Toast.LENGTH_LONG);
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes on any returned result, whatever the request or result code.
        finish();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // With null permissions the callback does nothing and the page stays open.
        if (permissions == null) return;
        switch (requestCode) {
            case REQUEST_ALL_PERMISSION:
                // The first denial shows a toast, closes the page and skips update().
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        finish();
                        ToastUtils.showShort(R.string.no_permissions);
                        return;
                    }
                }
                update();

                break;
        }
    }


    private void checkPermission() {
        // Runtime permissions are checked only on API levels 23 through 28; on all other levels
        // update runs straight away.
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 29) {
            validPermission();
            String[] permissions = new String[mReuqests.size()];
            mReuqests.toArray(permissions);
            Iterator<String> permission = mReuqests.iterator();
            while (permission.hasNext()) {
                String s = permission.next();
                if (checkSelfPermission(s)
                        == PackageManager.PERMISSION_GRANTED) {
                    permission.remove();
                }
            }
            // With nothing to request, the update check starts directly.
            if (permissions.length > 0) {
                PayLog.d(TAG, " request permission ");
                requestPermissions(permissions, REQUEST_ALL_PERMISSION);
            } else {
                PayLog.d(TAG, " request permission check ");
                update();
            }
        } else {
            PayLog.d(TAG, " android M needn't request permission,checking ");
            update();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PayLog.d("trackSession", "trackSessionStart" + this.getClass().getSimpleName());
        ReportUtils.trackSessionStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        PayLog.d("trackSession", "trackSessionEnd" + this.getClass().getSimpleName());
        ReportUtils.trackSessionEnd(this.getClass().getSimpleName());
    }

    private boolean getIsLoad() {
        // Persisted flag that records the agreement dialog was accepted; it defaults to false, so
        // first launches show the dialog.
        SharedPreferences sp = getSharedPreferences("isLoadSp", Activity.MODE_PRIVATE);
        return sp.getBoolean("isLoad", false);
    }

    private void putIsLoad(boolean is) {
        SharedPreferences sp = getSharedPreferences("isLoadSp", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isLoad", is);
        // apply writes asynchronously, but the in-memory value is visible at once to later
        // getIsLoad calls.
        editor.apply();
    }


    /**
     * 显示中转页
     */
    private void showAndUpate() {
        NuLog.debug(true);
        boolean is = getIsLoad();
        if (is) {
            // Reached only when the flag is set; a null mPayInfoMap throws here and is caught in
            // onCreate.
            String uid = (String) mPayInfoMap.get("uid");
            PayLog.d(TAG, "uid is :" + uid);
            PayLog.d(TAG, "reyun init Env:" + Urls.getReyunEnv() + " AppKey：" + Urls.getReyunAppKey() + " APPID:" + Urls.getReyunAPPID());
            ReportUtils.initReYunSDK(getApplicationContext(), uid);
            PayLog.d(TAG, "reyun init finish");
            slidenRequestPermission();
        } else {
            showCenterDialog();
        }
    }

    private void slidenRequestPermission() {
        validPermission();
        String[] permissions = new String[mReuqests.size()];
        mReuqests.toArray(permissions);
        // A null bundle, or one without "grant_count", falls back to checkPermission; any other
        // count goes straight to update.
        Bundle bundler = RequestPermissionUtils.requestPackagePermissionWithResult(AppContext.getContext(), AppContext.getContext().getPackageName(), permissions);
        if (bundler == null) {
            checkPermission();
        } else {
            int grant_count = bundler.getInt("grant_count", -1);
            if (-1 == grant_count) {
                checkPermission();
            } else {
                update();
            }
        }
    }

    private void validPermission() {
        if (mReuqests == null) {
            // Anonymous ArrayList subclass that declares its own serialVersionUID.
            mReuqests = new ArrayList<String>() {

                private static final long serialVersionUID = 1L;

            };
        }
    }

    private void showCenterDialog() {
        CenterDialog.Builder builder = new CenterDialog.Builder(this);
        builder.setTitle(getString(R.string.str_center_dialog_cts_title));
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                UserCertificationAgreementActivity.launch(UpgradeActivity.this,
                        Urls.getUserAgreemtent(), "用户协议");
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                UserCertificationAgreementActivity.launch(UpgradeActivity.this,
                        Urls.getPrivacyUrl(), "隐私政策");
            }
        };

        SpannableStringBuilder msgSb = new SpannableStringBuilder("");
        // The message text and both links are only built on Lollipop and newer; older levels get
        // an empty message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            msgSb.append(getString(R.string.str_center_dialog_cts_message));
            // The span covers only the appended service-agreement text, so only that text opens
            // the agreement page.
            msgSb.append(getString(R.string.nubia_pay_service), agreementSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            msgSb.append("和");
            msgSb.append(getString(R.string.nubia_pay_private), privacySpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            msgSb.append("。");
        }
        builder.setMessage(msgSb);
        builder.setMessage(msgSb);
        // Not cancelable, so the dialog is closed only by its buttons or by the key listener
        // below.
        builder.setCancelable(false);

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
                // Runs right after finish so the closing animation replaces the default one.
                overridePendingTransition(R.anim.slide_to_right, R.anim.slide_from_right);
            }
        });
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The flag is saved before continuing, so later launches skip this dialog.
                putIsLoad(true);
                slidenRequestPermission();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A repeat count of 0 means that holding the back key handles it once; returning
                // false leaves the event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dialog.dismiss();
                    UpgradeActivity.this.finish();
                }
                return false;
            }

        });

        builder.show();
    }

    /**
     * 检测更新
     */
    private void update() {
        // 检测更新
        AppUpdateManager.getInstance().initUpdateManager();
        // Called after initUpdateManager and before registerDownloadListener, passing the package
        // name and pay info from the intent.
        AppUpdateManager.getInstance().checkVersion(this, mPackageName, mPayInfoMap);
        AppUpdateManager.getInstance().registerDownloadListener();
    }
}
