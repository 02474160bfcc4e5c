/*
 * Callbacks for a download's lifecycle: most receive the DownloadItem, onFail also gets an error
 * message, and onCancel gets only the id.
 */
package com.syvovan.service.downloadmanager;

public interface DownloadListener {
    void onStart(DownloadItem downloadItem);
    void onPreparing(DownloadItem downloadItem);
    void onComplete(DownloadItem downloadItem);
    void onAddToQueue(DownloadItem downloadItem);
    void onFail(DownloadItem downloadItem, String errorMessage);
    void onCancel(int downloadId);
    void updateProgress(DownloadItem downloadItem , int progressValue);
}
