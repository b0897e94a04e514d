package com.zennetra.picamera.data;

/**
 * A cached text (usually JSON) under a tag (user or phone) and a key (what it is).
 */
public class ContentCache {
    private Long id;
    private String tag;
    private String key;
    private String content;
    private long updateTime;

    public ContentCache() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
