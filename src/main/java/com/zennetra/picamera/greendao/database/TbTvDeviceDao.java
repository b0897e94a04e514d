package com.zennetra.picamera.greendao.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.zennetra.picamera.config.RoomInfo;

/**
 * DAO for table "TB_TV_DEVICE" (RoomInfo).
 */
public class TbTvDeviceDao extends AbstractDao<RoomInfo, String> {

    public static final String TABLENAME = "TB_TV_DEVICE";

    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property NickName = new Property(2, String.class, "nickName", false, "NICK_NAME");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property ProductKey = new Property(4, String.class, "productKey", false, "PRODUCT_KEY");
        public final static Property ClientType = new Property(5, String.class, "clientType", false, "CLIENT_TYPE");
        public final static Property OwnerUserId = new Property(6, String.class, "ownerUserId", false, "OWNER_USER_ID");
    }

    public TbTvDeviceDao(DaoConfig config) {
        super(config);
    }

    public TbTvDeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TB_TV_DEVICE\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL, \"NAME\" TEXT, \"NICK_NAME\" TEXT, \"TYPE\" TEXT, \"PRODUCT_KEY\" TEXT, \"CLIENT_TYPE\" TEXT, \"OWNER_USER_ID\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TB_TV_DEVICE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RoomInfo entity) {
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
        String productKey = entity.getProductKey();
        if (productKey != null) {
            stmt.bindString(5, productKey);
        }
        String clientType = entity.getClientType();
        if (clientType != null) {
            stmt.bindString(6, clientType);
        }
        String ownerUserId = entity.getOwnerUserId();
        if (ownerUserId != null) {
            stmt.bindString(7, ownerUserId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RoomInfo entity) {
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
        String productKey = entity.getProductKey();
        if (productKey != null) {
            stmt.bindString(5, productKey);
        }
        String clientType = entity.getClientType();
        if (clientType != null) {
            stmt.bindString(6, clientType);
        }
        String ownerUserId = entity.getOwnerUserId();
        if (ownerUserId != null) {
            stmt.bindString(7, ownerUserId);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public RoomInfo readEntity(Cursor cursor, int offset) {
        RoomInfo entity = new RoomInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RoomInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProductKey(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setClientType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOwnerUserId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final String updateKeyAfterInsert(RoomInfo entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(RoomInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(RoomInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
