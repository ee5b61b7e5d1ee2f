/*
 * Callbacks through which a download reports its start, resume, pause, progress, errors and the
 * path of the finished file.
 */
package cn.dradaria.upgrade.http;

/**
 * Progress and outcome of a download.
 */
public interface IDownLoadListener {

    void onStartDownload();

    void onResumeDownload();

    void onDownloadError(int errorCode);

    void onDownloadPause();

    void onDownloadComplete(String path);

    void onDownloadProgress(int progress);
}
