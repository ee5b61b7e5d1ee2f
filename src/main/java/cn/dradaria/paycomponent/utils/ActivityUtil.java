/*
 * Static helpers that the pay activities call on their own window or configuration. They change
 * window flags and colours and keep no state.
 */
package cn.dradaria.paycomponent.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window set-up of the pay screens.
 */
public class ActivityUtil {

    /**
     * Lets the calling app show through around the pay pop-up.
     */
    public static void setTranslucent(Activity activity) {
        Window window = activity.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // FLAG_DIM_BEHIND darkens what lies behind the window, so the transparent background shows
        // a dimmed app.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public static void setStatusBarColor(Activity activity) {
        Window window = activity.getWindow();
        // setStatusBarColor has no effect unless the window draws system bar backgrounds, so that
        // flag is added with it.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * True on large and extra-large screens.
     */
    public static boolean isPad(Context context) {
        // The masked size is compared as a number: LARGE and XLARGE are at or above LARGE, while
        // SMALL and NORMAL are below.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
