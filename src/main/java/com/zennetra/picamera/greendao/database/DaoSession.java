package com.zennetra.picamera.greendao.database;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.zennetra.picamera.config.DeviceConfig;
import com.zennetra.picamera.config.NvrChannelRecord;
import com.zennetra.picamera.config.OnvifAccount;
import com.zennetra.picamera.config.RefreshToken;
import com.zennetra.picamera.config.RoomInfo;
import com.zennetra.picamera.config.SearchHistory;
import com.zennetra.picamera.config.UserEntity;
import com.zennetra.picamera.data.ContentCache;

/**
 * One session on camera.db: the DAO of each table.
 */
public class DaoSession extends AbstractDaoSession {
    private final DaoConfig tbUserDaoConfig;
    private final TbUserDao tbUserDao;
    private final DaoConfig tbRefreshTokenDaoConfig;
    private final TbRefreshTokenDao tbRefreshTokenDao;
    private final DaoConfig tbDeviceDaoConfig;
    private final TbDeviceDao tbDeviceDao;
    private final DaoConfig tbTvDeviceDaoConfig;
    private final TbTvDeviceDao tbTvDeviceDao;
    private final DaoConfig nvrChannelRecordDaoConfig;
    private final NvrChannelRecordDao nvrChannelRecordDao;
    private final DaoConfig tbSearchHistoryDaoConfig;
    private final TbSearchHistoryDao tbSearchHistoryDao;
    private final DaoConfig tbOnvifAccountDaoConfig;
    private final TbOnvifAccountDao tbOnvifAccountDao;
    private final DaoConfig contentCacheDaoConfig;
    private final ContentCacheDao contentCacheDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        tbUserDaoConfig = daoConfigMap.get(TbUserDao.class).clone();
        tbUserDaoConfig.initIdentityScope(type);
        tbUserDao = new TbUserDao(tbUserDaoConfig, this);
        registerDao(UserEntity.class, tbUserDao);
        tbRefreshTokenDaoConfig = daoConfigMap.get(TbRefreshTokenDao.class).clone();
        tbRefreshTokenDaoConfig.initIdentityScope(type);
        tbRefreshTokenDao = new TbRefreshTokenDao(tbRefreshTokenDaoConfig, this);
        registerDao(RefreshToken.class, tbRefreshTokenDao);
        tbDeviceDaoConfig = daoConfigMap.get(TbDeviceDao.class).clone();
        tbDeviceDaoConfig.initIdentityScope(type);
        tbDeviceDao = new TbDeviceDao(tbDeviceDaoConfig, this);
        registerDao(DeviceConfig.class, tbDeviceDao);
        tbTvDeviceDaoConfig = daoConfigMap.get(TbTvDeviceDao.class).clone();
        tbTvDeviceDaoConfig.initIdentityScope(type);
        tbTvDeviceDao = new TbTvDeviceDao(tbTvDeviceDaoConfig, this);
        registerDao(RoomInfo.class, tbTvDeviceDao);
        nvrChannelRecordDaoConfig = daoConfigMap.get(NvrChannelRecordDao.class).clone();
        nvrChannelRecordDaoConfig.initIdentityScope(type);
        nvrChannelRecordDao = new NvrChannelRecordDao(nvrChannelRecordDaoConfig, this);
        registerDao(NvrChannelRecord.class, nvrChannelRecordDao);
        tbSearchHistoryDaoConfig = daoConfigMap.get(TbSearchHistoryDao.class).clone();
        tbSearchHistoryDaoConfig.initIdentityScope(type);
        tbSearchHistoryDao = new TbSearchHistoryDao(tbSearchHistoryDaoConfig, this);
        registerDao(SearchHistory.class, tbSearchHistoryDao);
        tbOnvifAccountDaoConfig = daoConfigMap.get(TbOnvifAccountDao.class).clone();
        tbOnvifAccountDaoConfig.initIdentityScope(type);
        tbOnvifAccountDao = new TbOnvifAccountDao(tbOnvifAccountDaoConfig, this);
        registerDao(OnvifAccount.class, tbOnvifAccountDao);
        contentCacheDaoConfig = daoConfigMap.get(ContentCacheDao.class).clone();
        contentCacheDaoConfig.initIdentityScope(type);
        contentCacheDao = new ContentCacheDao(contentCacheDaoConfig, this);
        registerDao(ContentCache.class, contentCacheDao);
    }

    public void clear() {
        tbUserDaoConfig.clearIdentityScope();
        tbRefreshTokenDaoConfig.clearIdentityScope();
        tbDeviceDaoConfig.clearIdentityScope();
        tbTvDeviceDaoConfig.clearIdentityScope();
        nvrChannelRecordDaoConfig.clearIdentityScope();
        tbSearchHistoryDaoConfig.clearIdentityScope();
        tbOnvifAccountDaoConfig.clearIdentityScope();
        contentCacheDaoConfig.clearIdentityScope();
    }

    public TbUserDao getTbUserDao() {
        return tbUserDao;
    }

    public TbRefreshTokenDao getTbRefreshTokenDao() {
        return tbRefreshTokenDao;
    }

    public TbDeviceDao getTbDeviceDao() {
        return tbDeviceDao;
    }

    public TbTvDeviceDao getTbTvDeviceDao() {
        return tbTvDeviceDao;
    }

    public NvrChannelRecordDao getNvrChannelRecordDao() {
        return nvrChannelRecordDao;
    }

    public TbSearchHistoryDao getTbSearchHistoryDao() {
        return tbSearchHistoryDao;
    }

    public TbOnvifAccountDao getTbOnvifAccountDao() {
        return tbOnvifAccountDao;
    }

    public ContentCacheDao getContentCacheDao() {
        return contentCacheDao;
    }
}
