package com.zennetra.picamera.greendao.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.zennetra.picamera.config.OnvifAccount;

/**
 * DAO for table "TB_ONVIF_ACCOUNT" (OnvifAccount).
 */
public class TbOnvifAccountDao extends AbstractDao<OnvifAccount, String> {

    public static final String TABLENAME = "TB_ONVIF_ACCOUNT";

    public static class Properties {
        public final static Property Uuid = new Property(0, String.class, "uuid", true, "UUID");
        public final static Property Account = new Property(1, String.class, "account", false, "ACCOUNT");
        public final static Property Password = new Property(2, String.class, "password", false, "PASSWORD");
    }

    public TbOnvifAccountDao(DaoConfig config) {
        super(config);
    }

    public TbOnvifAccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TB_ONVIF_ACCOUNT\" (" +
                "\"UUID\" TEXT PRIMARY KEY NOT NULL, \"ACCOUNT\" TEXT, \"PASSWORD\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TB_ONVIF_ACCOUNT\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OnvifAccount entity) {
        stmt.clearBindings();
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(1, uuid);
        }
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(2, account);
        }
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, OnvifAccount entity) {
        stmt.clearBindings();
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(1, uuid);
        }
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(2, account);
        }
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public OnvifAccount readEntity(Cursor cursor, int offset) {
        OnvifAccount entity = new OnvifAccount();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, OnvifAccount entity, int offset) {
        entity.setUuid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final String updateKeyAfterInsert(OnvifAccount entity, long rowId) {
        return entity.getUuid();
    }

    @Override
    public String getKey(OnvifAccount entity) {
        return entity != null ? entity.getUuid() : null;
    }

    @Override
    public boolean hasKey(OnvifAccount entity) {
        return entity.getUuid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
