/*
 * Records, for each view holder, what was stored before and after a layout pass, and later reports
 * each holder's outcome to a ProcessCallback. Each holder maps to a pooled InfoRecord whose flag
 * bits hold its state: 1 disappeared, 2 appeared in pre-layout, 4 pre-layout info, 8 post-layout
 * info. The add methods set flags and info, the pop methods use them up, and process drains the
 * whole map, recycling each record. A separate map keyed by long holds holders under caller-chosen
 * keys.
 */
package unnamed;

import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;

public class ViewInfoStore {

    /**
     * Maps each holder to its record. Records come from the InfoRecord pool and return to it when
     * removed through pop, process or removeFromOldChangeHolders.
     */
    @VisibleForTesting
    final ArrayMap<ViewHolder, InfoRecord> infoMap = new ArrayMap();
    /**
     * Holders looked up by a caller-supplied long key.
     */
    @VisibleForTesting
    final LongSparseArray<ViewHolder> oldChangeHolders = new LongSparseArray();

    public ViewInfoStore() {
    }

    /**
     * Empties both maps; the records are dropped without going back to the pool.
     */
    public void clear() {
        this.infoMap.clear();
        this.oldChangeHolders.clear();
    }

    /**
     * Creates a record the first time a holder is seen. A later call replaces preInfo and keeps
     * the other flags.
     */
    public void addToPreLayout(ViewHolder holder, ItemHolderInfo info) {
        InfoRecord record = this.infoMap.get(holder);
        if(record == null) {
            record = InfoRecord.obtain();
            this.infoMap.put(holder, record);
        }

        record.preInfo = info;
        record.flags |= 4;
    }

    public boolean isDisappearedInLayout(ViewHolder holder) {
        InfoRecord record = this.infoMap.get(holder);
        // Returns false when the holder has no record.
        return record != null && (record.flags & 1) != 0;
    }

    @Nullable
    public ItemHolderInfo popFromPreLayout(ViewHolder vh) {
        return this.popFromLayoutStep(vh, 4);
    }

    @Nullable
    public ItemHolderInfo popFromPostLayout(ViewHolder vh) {
        return this.popFromLayoutStep(vh, 8);
    }

    /**
     * Clears the flag and returns the matching info. It returns null if the holder has no record
     * or the flag is not set. The info field itself stays in the record.
     */
    private ItemHolderInfo popFromLayoutStep(ViewHolder vh, int flag) {
        ItemHolderInfo info = null;
        int index = this.infoMap.indexOfKey(vh);
        if(index >= 0) {
            InfoRecord record = this.infoMap.valueAt(index);
            if(record != null && (record.flags & flag) != 0) {
                record.flags &= ~flag;
                if(flag == 4) {
                    info = record.preInfo;
                } else {
                    // Only 4 and 8 are accepted as flags.
                    if(flag != 8) {
                        throw new IllegalArgumentException("Must provide flag PRE or POST");
                    }

                    info = record.postInfo;
                }

                // The record is removed and recycled once neither 4 nor 8 remains, even if bit 1
                // or 2 is still set. For example, flags 12 popped for 4 leave 8 and the record
                // stays; popping 8 then removes it.
                if((record.flags & 12) == 0) {
                    this.infoMap.removeAt(index);
                    InfoRecord.recycle(record);
                }
            }
        }

        return info;
    }

    /**
     * Creates the record if needed and stores preInfo under flag 2 rather than 4.
     */
    public void addToAppearedInPreLayout(ViewHolder holder, ItemHolderInfo info) {
        InfoRecord record = this.infoMap.get(holder);
        if(record == null) {
            record = InfoRecord.obtain();
            this.infoMap.put(holder, record);
        }

        // Because flag 4 is not set, isInPreLayout and popFromPreLayout ignore this info.
        record.flags |= 2;
        record.preInfo = info;
    }

    public boolean isInPreLayout(ViewHolder holder) {
        InfoRecord record = this.infoMap.get(holder);
        return record != null && (record.flags & 4) != 0;
    }

    public ViewHolder getFromOldChangeHolders(long key) {
        return this.oldChangeHolders.get(key);
    }

    /**
     * A second holder put under the same key replaces the first.
     */
    public void addToOldChangeHolders(long key, ViewHolder holder) {
        this.oldChangeHolders.put(key, holder);
    }

    /**
     * Creates the record if needed. A later call replaces postInfo and keeps the other flags.
     */
    public void addToPostLayout(ViewHolder holder, ItemHolderInfo info) {
        InfoRecord record = this.infoMap.get(holder);
        if(record == null) {
            record = InfoRecord.obtain();
            this.infoMap.put(holder, record);
        }

        record.postInfo = info;
        record.flags |= 8;
    }

    /**
     * Sets only flag 1 and stores no info.
     */
    void addToDisappearedInLayout(ViewHolder holder) {
        InfoRecord record = this.infoMap.get(holder);
        if(record == null) {
            record = InfoRecord.obtain();
            this.infoMap.put(holder, record);
        }

        record.flags |= 1;
    }

    void removeFromDisappearedInLayout(ViewHolder holder) {
        InfoRecord record = this.infoMap.get(holder);
        if(record != null) {
            // Masking with -2 clears only bit 1 and keeps the other flags. Does nothing when the
            // holder has no record.
            record.flags &= -2;
        }

    }

    /**
     * Walks the map from its last entry down, and removes each record before its callback runs.
     * The first rule that matches wins; for example, flags 14 report appeared rather than
     * persistent, and flags 2 alone report nothing. Every record is recycled afterwards, and the
     * map ends up empty.
     */
    public void process(ProcessCallback callback) {
        for(int index = this.infoMap.size() - 1; index >= 0; --index) {
            ViewHolder viewHolder = this.infoMap.keyAt(index);
            InfoRecord record = this.infoMap.removeAt(index);
            // Bits 1 and 2 together report empty, whatever info is stored.
            if((record.flags & 3) == 3) {
                callback.processEmpty(viewHolder);
            } else if((record.flags & 1) != 0) {
                // A disappeared holder with no preInfo is reported as empty.
                if(record.preInfo == null) {
                    callback.processEmpty(viewHolder);
                } else {
                    callback.processDisappeared(viewHolder, record.preInfo, record.postInfo);
                }
            } else if((record.flags & 14) == 14) {
                callback.processAppeared(viewHolder, record.preInfo, record.postInfo);
            } else if((record.flags & 12) == 12) {
                callback.processPersistent(viewHolder, record.preInfo, record.postInfo);
            } else if((record.flags & 4) != 0) {
                callback.processDisappeared(viewHolder, record.preInfo, null);
            } else if((record.flags & 8) != 0) {
                callback.processAppeared(viewHolder, record.preInfo, record.postInfo);
            } else if((record.flags & 2) != 0) {
                // Flag 2 alone reports nothing, but the record is still recycled below.
                ;
            }

            InfoRecord.recycle(record);
        }

    }

    /**
     * Removes at most one entry holding this holder from the long-keyed map, then removes and
     * recycles the holder's record if it has one.
     */
    void removeFromOldChangeHolders(ViewHolder holder) {
        for(int index = this.oldChangeHolders.size() - 1; index >= 0; --index) {
            if(holder == this.oldChangeHolders.valueAt(index)) {
                this.oldChangeHolders.removeAt(index);
                break;
            }
        }

        InfoRecord record = this.infoMap.remove(holder);
        if(record != null) {
            InfoRecord.recycle(record);
        }

    }

    /**
     * The InfoRecord pool is static, so draining it affects every store.
     */
    public void clearPools() {
        InfoRecord.drainPool();
    }

    /**
     * Drops the holder from oldChangeHolders and removes its whole record from infoMap.
     */
    public void removeViewHolder(ViewHolder holder) {
        removeFromOldChangeHolders(holder);
    }

}
