/*
 * Reads the theme's isNubiaStyle boolean attribute from the context, using false when it is unset,
 * and recycles the typed array before returning.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;

import cn.dradaria.commonui.R;

public class StyleUtils {
    public static boolean isVendorStyle(Context context) {
        final int[] attrs = {R.attr.isNubiaStyle};
        TypedArray typedArray = context.obtainStyledAttributes(attrs);
        boolean vendorStyle = typedArray.getBoolean(0 ,false);
        typedArray.recycle();
        return vendorStyle;
    }
}
