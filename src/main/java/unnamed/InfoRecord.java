/*
 * Pooled record holding the pre-layout info, post-layout info and state flags for one view holder.
 * obtain and recycle reuse instances through a shared static pool.
 */
package unnamed;

import android.support.annotation.Nullable;
import android.support.v4.util.Pools.Pool;
import android.support.v4.util.Pools.SimplePool;

class InfoRecord {

    static Pool<InfoRecord> pool;
    int flags;

    @Nullable
    ItemHolderInfo preInfo;

    @Nullable
    ItemHolderInfo postInfo;

    private InfoRecord() {}

    static {
        // The pool keeps at most 20 released records; any extra ones are dropped.
        pool = new SimplePool(20);
    }

    static InfoRecord obtain() {
        InfoRecord record = pool.acquire();
        return record == null?new InfoRecord():record;
    }

    /**
     * Fields are reset before release, so a reused record starts with no flags and no info.
     */
    static void recycle(InfoRecord record) {
        record.flags = 0;
        record.preInfo = null;
        record.postInfo = null;
        pool.release(record);
    }

    static void drainPool() {
        // Acquiring until the pool returns null throws away every pooled record.
        while(pool.acquire() != null) {
            ;
        }

    }
}
