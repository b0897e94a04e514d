package com.sky.clientcommon.download;

/** Size, progress and outcome of a download; the state is 1 while queued or running. */
public class DownloadTaskBase {
    protected long totalSize;
    protected long downloadedSize;
    protected boolean succeeded;
    protected String failMessage;
    protected int state;

    public DownloadTaskBase(long totalSize) {
        this.totalSize = totalSize;
    }

    protected void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /** Keeps the last failure's text (empty after a success) for the fail callback. */
    protected void recordError(String message) {
        this.failMessage = message;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public String getFailMessage() {
        return failMessage;
    }
}
