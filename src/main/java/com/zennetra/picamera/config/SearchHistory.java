package com.zennetra.picamera.config;

/**
 * A device-search keyword and when it was last used.
 */
public class SearchHistory {
    private String keyword;
    private long timestamp;

    public SearchHistory() {
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


    public SearchHistory(String keyword, long timestamp) {
        this.keyword = keyword;
        this.timestamp = timestamp;
    }
}
