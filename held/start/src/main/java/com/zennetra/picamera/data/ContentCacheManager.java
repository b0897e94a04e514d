package com.zennetra.picamera.data;

import com.zennetra.picamera.App;
import com.zennetra.picamera.greendao.database.ContentCacheDao;
import com.zennetra.picamera.greendao.database.DaoSession;

import java.util.List;

/**
 * Reads the cached texts of table CONTENT_CACHE through the app's DaoSession.
 */
public class ContentCacheManager {
    private static volatile ContentCacheManager instance;
    private ContentCacheManager() {
    }

    public static ContentCacheManager getInstance() {
        if (instance == null) {
            synchronized (ContentCacheManager.class) {
                if (instance == null) {
                    instance = new ContentCacheManager();
                }
            }
        }
        return instance;
    }

    /** Every entry stored under tag and key, oldest first; empty when there is none or no database. */
    public List<ContentCache> query(String tag, String key) {
        DaoSession session = App.getInstance() == null ? null : App.getInstance().getDaoSession();
        if (session == null) {
            return java.util.Collections.emptyList();
        }
        return session.getContentCacheDao().queryBuilder()
                .where(ContentCacheDao.Properties.Tag.eq(tag), ContentCacheDao.Properties.Key.eq(key))
                .orderAsc(ContentCacheDao.Properties.Id)
                .list();
    }

    /** The latest entry under tag and key, or null. */
    public ContentCache getContentCache(String tag, String key) {
        List<ContentCache> list = query(tag, key);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Stores content as the entry under tag and key, replacing what was there. */
    public void save(String tag, String key, String content) {
        DaoSession session = App.getInstance() == null ? null : App.getInstance().getDaoSession();
        if (session == null) {
            return;
        }
        ContentCacheDao dao = session.getContentCacheDao();
        dao.queryBuilder()
                .where(ContentCacheDao.Properties.Tag.eq(tag), ContentCacheDao.Properties.Key.eq(key))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        ContentCache cache = new ContentCache();
        cache.setTag(tag);
        cache.setKey(key);
        cache.setContent(content);
        cache.setUpdateTime(System.currentTimeMillis());
        dao.insert(cache);
    }
}
