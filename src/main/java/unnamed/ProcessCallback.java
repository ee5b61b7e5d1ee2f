/*
 * Callback that ViewInfoStore.process calls for stored holders, picking disappeared, appeared,
 * persistent or empty from each record's flags. The annotations state which infos may be null.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface ProcessCallback {

    void processDisappeared(ViewHolder holder, @NonNull ItemHolderInfo preInfo, @Nullable ItemHolderInfo postInfo);

    void processAppeared(ViewHolder holder, @Nullable ItemHolderInfo preInfo, ItemHolderInfo postInfo);

    void processPersistent(ViewHolder holder, @NonNull ItemHolderInfo preInfo, @NonNull ItemHolderInfo postInfo);

    void processEmpty(ViewHolder holder);
}
