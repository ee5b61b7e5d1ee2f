/*
 * Runs deferred work for a preference activity, chosen by message code. Code 1 rebinds the
 * preferences. Code 2 rebuilds the header list and then restores a header selection. The handler
 * reads and changes the activity's header list, adapter and current header through
 * PreferenceActivity's static accessors.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

import cn.dradaria.commonui.preference.PreferenceActivity;

import java.util.ArrayList;

public class PreferenceActivityHandler extends Handler {

    final PreferenceActivity activity;

    public PreferenceActivityHandler(PreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                PreferenceActivity.bindPreferences(this.activity);
                break;
            case 2:
                // Copies the headers before clearing the shared list. The new header can then be
                // matched against the old list after buildHeaders refills it.
                ArrayList<PreferenceActivity.Header> oldHeaders = new ArrayList<>(PreferenceActivity.getHeaders(activity));
                PreferenceActivity.getHeaders(activity).clear();
                this.activity.buildHeaders(PreferenceActivity.getHeaders(activity));
                // The header list view is told to refresh only when the adapter is a BaseAdapter.
                if (PreferenceActivity.getAdapter(activity) instanceof BaseAdapter) {
                    ((BaseAdapter) PreferenceActivity.getHeaderAdapter(activity)).notifyDataSetChanged();
                }
                PreferenceActivity.Header header = this.activity.getNewHeader();
                // A new header with a fragment takes priority. The handler switches to it unless
                // its match in the old list is already the current header, in which case nothing
                // changes.
                if (header != null && header.fragment != null) {
                    PreferenceActivity.Header mappedHeader = this.activity.findMatchingHeader(header, oldHeaders);
                    if (mappedHeader != null && PreferenceActivity.getCurrentHeader(activity) == mappedHeader) {
                        break;
                    }
                    this.activity.switchToHeader(header);
                    return;
                } else if (PreferenceActivity.getCurrentHeader(activity) != null) {
                    header = this.activity.findMatchingHeader(PreferenceActivity.getCurrentHeader(activity), PreferenceActivity.getHeaders(activity));
                    if (header != null) {
                        this.activity.selectHeader(header);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            default:
        }
    }

}
