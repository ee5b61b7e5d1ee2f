/*
 * Deletes the update cache folder and its contents, started on a new thread by
 * UpdateVersionListener when no new version exists.
 */
package unnamed;

import cn.dradaria.paycomponent.utils.StorageUtils;

import java.io.File;

class UpdateCleanupTask implements Runnable {

    final UpdateVersionListener owner;

    UpdateCleanupTask(UpdateVersionListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Uses the same subfolder that initUpdateManager gives the upgrade library as its download
        // path.
        File file = StorageUtils.getOwnCacheDirectory(owner.manager.context, "nubiaPayComponent/update");
        if (file != null) {
            owner.manager.deleteRecursively(file);
        }
    }

}
