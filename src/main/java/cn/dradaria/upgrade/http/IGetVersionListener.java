package cn.dradaria.upgrade.http;

import cn.dradaria.upgrade.model.VersionData;

/**
 * Answer of a version check, delivered on the main thread.
 */
public interface IGetVersionListener {

    void onGetNewVersion(VersionData versionData);

    void onGetNoVersion();

    void onError(int errorCode);
}
