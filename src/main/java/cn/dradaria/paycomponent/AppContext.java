/*
 * Application subclass that, on its first onCreate, stores itself in a static field for
 * getInstance and getContext, initializes the Utils library, suppresses the platform's hidden-API
 * warning through reflection, and creates the IWXAPI and IOpenApi handles from the app IDs in
 * PayConfig. Each setup step catches and prints its own exception, so a failure does not stop
 * startup. onTerminate unregisters the update manager's download listener.
 */
package cn.dradaria.paycomponent;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import unnamed.PayConfig;
import unnamed.AppUpdateManager;
import unnamed.Logger2;

public class AppContext extends Application {
    private static IWXAPI wxApi;
    private String TAG = "AppContext";
    /**
     * Set once by onCreate and null until then; getInstance and getContext both return it.
     */
    private static AppContext instance;
    private IOpenApi openApi;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.info(TAG, "AppContext===onCreate");
        // Setup runs only while no instance is stored.
        if (instance == null) {
            instance = this;
            Utils.init(this);

            //disable hidden api alert dialog
            disableHiddenApiWarning();

            // An exception from either creation or registration is printed and startup continues;
            // if creation throws, wxApi stays null.
            try {
                wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), PayConfig.wxAppId, true);
                wxApi.registerApp(PayConfig.wxAppId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // If the factory throws, openApi stays null and getQQApi returns null.
                openApi = OpenApiFactory.getInstance(getApplicationContext(), PayConfig.qqAppId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public IWXAPI getWXApi() {
        return wxApi;
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public IOpenApi getQQApi() {
        return openApi;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        AppUpdateManager.getInstance().unregisterDownloadListener();
    }

    /**
     * Two independent reflection steps, each in its own try block, so a failure in the first does
     * not skip the second. The second fetches the current ActivityThread through its static method
     * and sets its mHiddenApiWarningShown flag to true, so the warning counts as already shown.
     */
    private void disableHiddenApiWarning() {
        try {
            Class cls = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = cls.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
