/*
 * Closes the preference activity with result code 0, which is Activity.RESULT_CANCELED, whenever
 * the view it is attached to is clicked.
 */
package unnamed;

import android.view.View;

import cn.dradaria.commonui.preference.PreferenceActivity;

public class CancelClickListener implements View.OnClickListener {

    final PreferenceActivity activity;

    public CancelClickListener(PreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.setResult(0);
        this.activity.finish();
    }

}
