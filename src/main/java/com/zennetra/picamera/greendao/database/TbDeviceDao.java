package com.zennetra.picamera.greendao.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.zennetra.picamera.config.DeviceConfig;

/**
 * DAO for table "TB_DEVICE" (DeviceConfig).
 */
public class TbDeviceDao extends AbstractDao<DeviceConfig, String> {

    public static final String TABLENAME = "TB_DEVICE";

    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property NickName = new Property(1, String.class, "nickName", false, "NICK_NAME");
        public final static Property CoverType = new Property(2, int.class, "coverType", false, "COVER_TYPE");
        public final static Property CoverUrl = new Property(3, String.class, "coverUrl", false, "COVER_URL");
        public final static Property CustomCoverUrl = new Property(4, String.class, "customCoverUrl", false, "CUSTOM_COVER_URL");
        public final static Property SnapshotUrl = new Property(5, String.class, "snapshotUrl", false, "SNAPSHOT_URL");
    }

    private DaoSession daoSession;

    public TbDeviceDao(DaoConfig config) {
        super(config);
    }

    public TbDeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TB_DEVICE\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL, \"NICK_NAME\" TEXT, \"COVER_TYPE\" INTEGER NOT NULL, \"COVER_URL\" TEXT, \"CUSTOM_COVER_URL\" TEXT, \"SNAPSHOT_URL\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TB_DEVICE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceConfig entity) {
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(2, nickName);
        }
        stmt.bindLong(3, entity.getCoverType());
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(4, coverUrl);
        }
        String customCoverUrl = entity.getCustomCoverUrl();
        if (customCoverUrl != null) {
            stmt.bindString(5, customCoverUrl);
        }
        String snapshotUrl = entity.getSnapshotUrl();
        if (snapshotUrl != null) {
            stmt.bindString(6, snapshotUrl);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceConfig entity) {
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(2, nickName);
        }
        stmt.bindLong(3, entity.getCoverType());
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(4, coverUrl);
        }
        String customCoverUrl = entity.getCustomCoverUrl();
        if (customCoverUrl != null) {
            stmt.bindString(5, customCoverUrl);
        }
        String snapshotUrl = entity.getSnapshotUrl();
        if (snapshotUrl != null) {
            stmt.bindString(6, snapshotUrl);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public DeviceConfig readEntity(Cursor cursor, int offset) {
        DeviceConfig entity = new DeviceConfig();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DeviceConfig entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setNickName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCoverType(cursor.getInt(offset + 2));
        entity.setCoverUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCustomCoverUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSnapshotUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final String updateKeyAfterInsert(DeviceConfig entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(DeviceConfig entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(DeviceConfig entity) {
        return entity.getId() != null;
    }

    @Override
    protected final void attachEntity(DeviceConfig entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
