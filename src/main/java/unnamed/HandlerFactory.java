/*
 * Picks how data reporting is wired up by probing device capabilities in order: a push-capable
 * route first, then a binder route. Both routes create an AsyncComponent and differ only in the
 * flag set on DataReporter. When neither set of checks passes, no handler is made and null is
 * returned, so callers must handle null.
 */
package unnamed;

import android.content.Context;

public class HandlerFactory {
    private static final String TAG = HandlerFactory.class.getSimpleName();

    public static DataSource createDataHandler(Context context) {
        // Start time for the log lines below, which report how long the capability checks took.
        long now = System.currentTimeMillis();
        DataSource handler = null;
        // The checks short-circuit, so a later probe runs only when the earlier ones in its group
        // passed.
        if (DeviceCapability.supportsPush(context) && DeviceCapability.hasDataService(context)
                && DeviceCapability.canSendPush(context)) {
            LogUtils.info(TAG, "send push:" + (System.currentTimeMillis() - now));
            DataReporter.getInstance(context).setServiceEnabled(true);
            handler = new AsyncComponent();
        } else if (DeviceCapability.supportsBinder(context) && DeviceCapability.hasDataService(context)
                && DeviceCapability.canBindService(context)) {
            LogUtils.info(TAG, "Use BinderDataHandler COST time:" + (System.currentTimeMillis() - now));
            DataReporter.getInstance(context).setServiceEnabled(false);
            handler = new AsyncComponent();
        } else {
            LogUtils.info(TAG, "Use SdkDataHandler COST time:" + (System.currentTimeMillis() - now));
        }

        return handler;
    }


}
