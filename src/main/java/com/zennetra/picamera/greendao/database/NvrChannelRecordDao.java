package com.zennetra.picamera.greendao.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.zennetra.picamera.config.NvrChannelRecord;

/**
 * DAO for table "NVR_CHANNEL_RECORD" (NvrChannelRecord).
 */
public class NvrChannelRecordDao extends AbstractDao<NvrChannelRecord, String> {

    public static final String TABLENAME = "NVR_CHANNEL_RECORD";

    public static class Properties {
        public final static Property DeviceName = new Property(0, String.class, "deviceName", true, "DEVICE_NAME");
        public final static Property ChannelsJson = new Property(1, String.class, "channelsJson", false, "CHANNELS_JSON");
    }

    public NvrChannelRecordDao(DaoConfig config) {
        super(config);
    }

    public NvrChannelRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"NVR_CHANNEL_RECORD\" (" +
                "\"DEVICE_NAME\" TEXT PRIMARY KEY NOT NULL, \"CHANNELS_JSON\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NVR_CHANNEL_RECORD\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NvrChannelRecord entity) {
        stmt.clearBindings();
        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(1, deviceName);
        }
        String channelsJson = entity.getChannelsJson();
        if (channelsJson != null) {
            stmt.bindString(2, channelsJson);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NvrChannelRecord entity) {
        stmt.clearBindings();
        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(1, deviceName);
        }
        String channelsJson = entity.getChannelsJson();
        if (channelsJson != null) {
            stmt.bindString(2, channelsJson);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public NvrChannelRecord readEntity(Cursor cursor, int offset) {
        NvrChannelRecord entity = new NvrChannelRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NvrChannelRecord entity, int offset) {
        entity.setDeviceName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setChannelsJson(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final String updateKeyAfterInsert(NvrChannelRecord entity, long rowId) {
        return entity.getDeviceName();
    }

    @Override
    public String getKey(NvrChannelRecord entity) {
        return entity != null ? entity.getDeviceName() : null;
    }

    @Override
    public boolean hasKey(NvrChannelRecord entity) {
        return entity.getDeviceName() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
