package com.zennetra.picamera.greendao.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the app's database camera.db: schema version, the tables and their DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        TbUserDao.createTable(db, ifNotExists);
        TbRefreshTokenDao.createTable(db, ifNotExists);
        TbDeviceDao.createTable(db, ifNotExists);
        TbTvDeviceDao.createTable(db, ifNotExists);
        NvrChannelRecordDao.createTable(db, ifNotExists);
        TbSearchHistoryDao.createTable(db, ifNotExists);
        TbOnvifAccountDao.createTable(db, ifNotExists);
        ContentCacheDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        TbUserDao.dropTable(db, ifExists);
        TbRefreshTokenDao.dropTable(db, ifExists);
        TbDeviceDao.dropTable(db, ifExists);
        TbTvDeviceDao.dropTable(db, ifExists);
        NvrChannelRecordDao.dropTable(db, ifExists);
        TbSearchHistoryDao.dropTable(db, ifExists);
        TbOnvifAccountDao.dropTable(db, ifExists);
        ContentCacheDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(TbUserDao.class);
        registerDaoClass(TbRefreshTokenDao.class);
        registerDaoClass(TbDeviceDao.class);
        registerDaoClass(TbTvDeviceDao.class);
        registerDaoClass(NvrChannelRecordDao.class);
        registerDaoClass(TbSearchHistoryDao.class);
        registerDaoClass(TbOnvifAccountDao.class);
        registerDaoClass(ContentCacheDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables on first open.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }
}
