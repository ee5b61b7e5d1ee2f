/*
 * Per-row cache of child views, stored as the row's tag so bindView avoids repeated lookups.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

class PayChannelViewHolder {
	ImageView logoImage;
	TextView nameText;
	ImageView recommendIcon;
	ImageView selectIcon;
	TextView tipText;
}
