package com.sky.clientcommon.download;

public interface DownloadObserver {
    void onDownloadStart(String url);

    void onDownloadProgress(String url, long currentSize, long totalSize);

    void onDownloadSuccess(String url, String filePath);

    void onDownloadFail(String url, String reason);

    void onDownloadCancel(String url);
}
