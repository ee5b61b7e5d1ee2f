/*
 * Base activity for the payment screens: it runs two checks before the framework's onCreate, and
 * it logs session start and end on each resume and pause. On API 26, translucent or floating
 * windows get their orientation reset through reflection, and later orientation requests are
 * dropped. The app's first signing certificate is hashed and compared to a fixed value; a mismatch
 * finishes the activity. Subclasses can use a countdown Timer whose end calls timerFinish(), and
 * can open or close ShowActivity as a full-screen progress page.
 */
package cn.dradaria.paycomponent.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;

import cn.dradaria.paycomponent.utils.PayLog;
import cn.dradaria.paycomponent.utils.ReportUtils;
import cn.dradaria.paycomponent.utils.SDKLogUtils;
import cn.dradaria.paycomponent.utils.Util;
import cn.dradaria.upgrade.util.MD5Util;

import java.lang.reflect.Field;

/**
 * 基类
 * 
 */
public class BaseActivity extends Activity {

	/**
	 * Countdown instance for subclasses to create and start; nothing here starts or cancels it.
	 */
	protected Timer mTimer;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// adaption for Android 8.0
		// Only fullscreen opaque activities can request orientation
		// 8.0对透明的activity做了限制，将透明的activity的方向设为未指定
		if (Build.VERSION.SDK_INT == 26 && Util.isTranslucentOrFloating(this)) {
			// Runs before super.onCreate so that the orientation check done in Activity.onCreate
			// sees the unspecified value on API 26 translucent windows.
			boolean result = fixOrientation();
			PayLog.i("onCreate fixOrientation when Oreo, result = " + result);
		}

		// 用来做签名验证，失败直接关掉页面
		verifyApk();

		// A failed signature check has only requested finish(), so this call and the subclass's
		// remaining onCreate code still run.
		super.onCreate(savedInstanceState);
	}

	/**
	 * 自定义倒计时类
	 *
	 */
	protected class Timer extends CountDownTimer {

		/**
		 * Countdown that does nothing per tick; only the end of the countdown reaches the
		 * activity, through timerFinish().
		 */
		public Timer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			timerFinish();
		}

		@Override
		public void onTick(long paramLong) {

		}

	}

	/**
	 * 验证签名
	 */
	public void verifyApk() {
		// Hashes the first signature's char string with MD5Util.encode and compares it to the
		// stored hex value. Any exception, such as an empty signature array or a failed package
		// lookup, is printed and the activity stays open.
		PackageInfo pkgInfo;
		try {
			pkgInfo = getApplicationContext().getPackageManager()
					.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signs = pkgInfo.signatures;
			String correct = "4eb105bfde043b42413c77f1c95017e2";//Md5加密之后的签名的值
			if (!MD5Util.encode(signs[0].toCharsString()).equals(correct)) {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 全屏显示
	 *
	 * @param msg
	 */
	protected void showProgress(String msg) {
		// The message travels in the "msg" extra; cancelProgress() later closes the page through
		// ShowActivity.sInstance.
		Intent intent = new Intent(this, ShowActivity.class);
		intent.putExtra("msg", msg);
		startActivity(intent);
	}

	/**
	 * 取消全屏显示
	 */
	protected void cancelProgress() {
		// Does nothing when ShowActivity has no live instance recorded, so calling it without a
		// prior showProgress is harmless.
		if (ShowActivity.sInstance != null) {
			ShowActivity.sInstance.finish();
		}
	}

	/**
	 * 提供给子类实现，倒计时结束时回调
	 */
	public void timerFinish() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sessions are keyed by the concrete subclass's simple name, so onPause ends the same key
		// that onResume started.
		SDKLogUtils.d("nubia_pay","trackSessionStart"+ this.getClass().getSimpleName());
		ReportUtils.trackSessionStart(this.getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDKLogUtils.d("nubia_pay","trackSessionEnd"+ this.getClass().getSimpleName());
		ReportUtils.trackSessionEnd(this.getClass().getSimpleName());
	}

	private boolean fixOrientation() {
		boolean result = false;
		try {
			// Reads Activity's private mActivityInfo and sets screenOrientation to -1
			// (SCREEN_ORIENTATION_UNSPECIFIED). It returns false if the field lookup, access or
			// cast throws, and true otherwise.
			Field field = Activity.class.getDeclaredField("mActivityInfo");
			field.setAccessible(true);
			ActivityInfo o = (ActivityInfo) field.get(this);
			o.screenOrientation = -1;
			field.setAccessible(false);
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		return true;
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// adaption for Android 8.0
		// Only fullscreen opaque activities can request orientation
		// 8.0对透明的activity做了限制
		if (Build.VERSION.SDK_INT == 26 && Util.isTranslucentOrFloating(this)) {
			// Under the same API 26 translucent condition as onCreate, the request is only logged;
			// in all other cases it goes to the framework.
			PayLog.i("avoid calling setRequestedOrientation when Oreo.");
		} else
			super.setRequestedOrientation(requestedOrientation);
	}

}
