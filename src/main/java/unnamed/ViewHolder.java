/*
 * Caches a header row's icon, title and summary views, so HeaderAdapter looks them up only once
 * per inflated row.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {

    ImageView icon;
    TextView title;
    TextView summary;

}
