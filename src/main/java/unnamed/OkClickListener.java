/*
 * Closes the preference activity with result code -1, which is Activity.RESULT_OK, whenever the
 * view it is attached to is clicked.
 */
package unnamed;

import android.view.View;

import cn.dradaria.commonui.preference.PreferenceActivity;

public class OkClickListener implements View.OnClickListener {

    final PreferenceActivity activity;

    public OkClickListener(PreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.setResult(-1);
        this.activity.finish();
    }

}
