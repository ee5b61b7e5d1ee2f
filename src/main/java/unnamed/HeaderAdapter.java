/*
 * Renders PreferenceActivity.Header items as list rows, each with an icon, a title and an optional
 * summary. A row is inflated from the given layout only when no recycled view is offered. A
 * ViewHolder stored as the row's tag caches the three child views, whose IDs are looked up by name
 * through ReflectHelper. Title and summary are resolved from the context's resources on every
 * bind.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.commonui.preference.PreferenceActivity;

import java.util.List;

public class HeaderAdapter extends ArrayAdapter<PreferenceActivity.Header> {

    private LayoutInflater inflater;

    private int layoutResource;

    private boolean showIcons;

    public HeaderAdapter(Context context, List<PreferenceActivity.Header> objects, int layout, boolean showIcons) {
        // Passes 0 as the item resource because getView inflates layoutResource itself instead of
        // using ArrayAdapter's default binding.
        super(context, 0, objects);
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.layoutResource = layout;
        this.showIcons = showIcons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Recycled rows skip inflation and ID lookups and reuse the holder in their tag, so every
        // row this adapter produces must carry one.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResource, parent, false);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById((Integer) ReflectHelper.getResourceId("id", "icon"));
            holder.title = (TextView) convertView.findViewById((Integer) ReflectHelper.getResourceId("id", "title"));
            holder.summary = (TextView) convertView.findViewById((Integer) ReflectHelper.getResourceId("id", "summary"));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PreferenceActivity.Header header = getItem(position);

        if (showIcons) {
            // An iconRes of 0 is not a valid resource, so the icon is hidden. A recycled row that
            // was hidden is made visible again before its new icon is set.
            if (header.iconRes == 0) {
                holder.icon.setVisibility(View.GONE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(header.iconRes);
            }
        } else {
            holder.icon.setImageResource(header.iconRes);
        }
        holder.title.setText(header.getTitle(getContext().getResources()));
        CharSequence summary = header.getSummary(getContext().getResources());
        // A null or empty summary sets the summary view to GONE, so the row takes no space for it.
        if (!TextUtils.isEmpty(summary)) {
            holder.summary.setVisibility(View.VISIBLE);
            holder.summary.setText(summary);
        } else {
            holder.summary.setVisibility(View.GONE);
        }

        return convertView;
    }

}
