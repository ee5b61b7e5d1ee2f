/*
 * Transformation method that callers must tell whether it may change the length of the text.
 */
package unnamed;

import android.text.method.TransformationMethod;

public interface LengthAwareTransformationMethod extends TransformationMethod {
    void setLengthChangesAllowed(boolean allowLengthChanges);
}
