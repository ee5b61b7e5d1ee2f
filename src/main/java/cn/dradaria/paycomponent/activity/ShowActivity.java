/*
 * Blocks the user with a progress dialog fragment whose text comes from the "msg" extra, or the
 * loading string when that extra is absent. A timer, created with 10 * 1000 and 2 * 1000, is
 * started on creation, and its timerFinish callback closes the page. The static sInstance lets
 * other code reach the live page.
 */
package cn.dradaria.paycomponent.activity;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import cn.dradaria.paycomponent.R;
import cn.dradaria.paycomponent.view.ProgressDialogFragment;

/**
 * 一个阻塞用户操作页面
 */
public class ShowActivity extends BaseActivity {
	/**
	 * Points to the most recently created instance. It is cleared when that instance is destroyed.
	 */
	public static ShowActivity sInstance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sInstance = this;
		showDialog();
		mTimer = new Timer(10 * 1000, 2 * 1000);
		mTimer.start();
	}

	private void showDialog() {
		String msg = getString(R.string.loading);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		DialogFragment newFragment = new ProgressDialogFragment();
		Bundle args = new Bundle();

		if (getIntent() != null && getIntent().getStringExtra("msg") != null) {
			msg = getIntent().getStringExtra("msg");
		}
		// The message reaches ProgressDialogFragment under the key "MSG".
		args.putString("MSG", msg);
		newFragment.setArguments(args);
		newFragment.show(ft, "dialog");
	}

	public void timerFinish() {
		super.timerFinish();
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// The timer is cancelled on every finish, whether the timer or another caller closed the
		// page.
		mTimer.cancel();
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points here, so a newer instance created before this one is
		// destroyed keeps its reference.
		if (sInstance == this) {
			sInstance = null;
		}
		super.onDestroy();
	}
}
