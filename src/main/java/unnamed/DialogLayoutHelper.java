/*
 * Reads the display size and orientation of a NubiaDialogActivity once, when the helper is built.
 * It exposes whether the activity is landscape and how long its short edge is through static
 * accessors. The values are never refreshed, so a helper built before a rotation keeps the old
 * ones.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cn.dradaria.commonui.widget.NubiaDialogActivity;

public class DialogLayoutHelper {

  private int shortEdge;
  private int longEdge;
  private boolean landscape;
  final NubiaDialogActivity activity;

  public static boolean isLandscapeOf(DialogLayoutHelper helper){
    return helper.isLandscape();
  }

  public static int getShortEdgeOf(DialogLayoutHelper helper){
    return helper.getShortEdge();
  }

  public DialogLayoutHelper(NubiaDialogActivity activity,Context context) {
    this.activity = activity;
    DisplayMetrics metrics = new DisplayMetrics();

    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    display.getMetrics(metrics);
    landscape = (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    // An activity locked to portrait counts as portrait even if the configuration reports
    // landscape.
    if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
      landscape = false;
    }
    // The edges are chosen by the orientation flag, not by comparing the two sizes. For example,
    // landscape with 1920×1080 metrics gives a shortEdge of 1080 and a longEdge of 1920.
    shortEdge = landscape ? metrics.heightPixels : metrics.widthPixels;
    longEdge = landscape ? metrics.widthPixels : metrics.heightPixels;
  }

  private boolean isLandscape() {
    return landscape;
  }

  private int getShortEdge() {
    return shortEdge;
  }
}
