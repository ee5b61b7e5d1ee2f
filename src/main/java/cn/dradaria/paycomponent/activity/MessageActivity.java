/*
 * Shows the "name" and "rules" string extras from the launching intent in two text views, and
 * closes when the cancel button is tapped. The layout is built in resetScreenOrientation, both on
 * creation and on landscape or portrait configuration changes, which rebinds the texts and
 * listener each time.
 */
package cn.dradaria.paycomponent.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dradaria.paycomponent.R;

public class MessageActivity extends BaseActivity implements View.OnClickListener {

	public MessageActivity() {
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		// Setup lives in a shared method so that rotation can rerun it.
		resetScreenOrientation();
	}

	@Override
	public void onClick(View v) {
		int loginViewId = v.getId();
		switch (loginViewId) {
		case R.id.cancel:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
				|| newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			resetScreenOrientation();
		}
	}

	@SuppressLint("NewApi")
	private void resetScreenOrientation() {
		setContentView(R.layout.activity_message);

		// A missing extra gives null, which the text view shows as empty.
		String name = getIntent().getStringExtra("name");
		String rules = getIntent().getStringExtra("rules");
		TextView ruleNameView = (TextView) findViewById(R.id.rules_name);
		TextView rulesView = (TextView) findViewById(R.id.rules);

		ruleNameView.setText(name);
		rulesView.setText(rules);

		// The listener must be set again after every setContentView, because the earlier views are
		// replaced.
		Button OkBtn = (Button) findViewById(R.id.cancel);
		OkBtn.setOnClickListener(this);

	}

}
