package com.zennetra.picamera.config;

import com.zennetra.picamera.greendao.database.DaoSession;

/**
 * Per-camera local settings keyed by iot id: the cover shown in the list (type 0 default, 1 custom picture,
 * 2 last snapshot, 3 default) and the nick name (table TB_DEVICE).
 */
public class DeviceConfig {
    private String id;
    private String nickName;
    private int coverType;
    private String coverUrl;
    private String customCoverUrl;
    private String snapshotUrl;
    private transient DaoSession daoSession;

    public DeviceConfig() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getCoverType() {
        return coverType;
    }

    public void setCoverType(int coverType) {
        this.coverType = coverType;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCustomCoverUrl() {
        return customCoverUrl;
    }

    public void setCustomCoverUrl(String customCoverUrl) {
        this.customCoverUrl = customCoverUrl;
    }

    public String getSnapshotUrl() {
        return snapshotUrl;
    }

    public void setSnapshotUrl(String snapshotUrl) {
        this.snapshotUrl = snapshotUrl;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /**
     * Writes this row back; only a row that was loaded from or stored in the database can save.
     */
    public void save() {
        if (daoSession == null) {
            throw new IllegalStateException("DeviceConfig is not attached to a session");
        }
        daoSession.getTbDeviceDao().insertOrReplace(this);
    }
}
