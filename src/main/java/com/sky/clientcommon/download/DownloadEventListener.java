package com.sky.clientcommon.download;

import java.io.FileNotFoundException;
import java.io.IOException;

/** A DownloadObserver that also hears each retry and each kind of error. */
public interface DownloadEventListener extends DownloadObserver {
    void onRetry(String url, int times);

    void onIoError(String url, IOException e);

    void onHttpError(String url, int statusCode, String message);

    void onFileError(String url, String message);

    void onFileNotFound(String url, FileNotFoundException e);
}
