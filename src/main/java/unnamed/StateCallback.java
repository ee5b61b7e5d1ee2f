package unnamed;

import android.os.Bundle;

/**
 * Callback for a stepwise process reporting step changes, a result bundle, and completion.
 */
public interface StateCallback {

    public void onResult(Bundle result);

    public void onStepChanged(int step);

    public void onFinished();
}
