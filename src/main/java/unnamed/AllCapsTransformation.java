/*
 * Shows text in upper case using the locale read from the context's configuration when the object
 * is built. The change only happens after setLengthChangesAllowed(true); until then
 * getTransformation logs a warning and returns the text unchanged. Focus changes are ignored.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import java.util.Locale;

public class AllCapsTransformation implements LengthAwareTransformationMethod {

    private Locale locale;
    private boolean lengthChangesAllowed;

    public AllCapsTransformation(Context context) {

        this.locale = context.getResources().getConfiguration().locale;
    }

    @Override
    public CharSequence getTransformation(
            CharSequence source,
            View view) {
        // Upper-casing can change text length in some locales, so it runs only when the flag is
        // set. A null source stays null.
        if (lengthChangesAllowed) {
            return source != null ? source.toString().toUpperCase(locale) : null;
        } else {
            Log.w("SampleWidget", "Caller did not enable length changes; not transforming text");
            return source;
        }
    }

    @Override
    public void onFocusChanged(
            View view,
            CharSequence sourceText,
            boolean focused,
            int direction,
            Rect previouslyFocusedRect) {}

    @Override
    public void setLengthChangesAllowed(boolean allowLengthChanges) {
        this.lengthChangesAllowed = allowLengthChanges;
    }
}
