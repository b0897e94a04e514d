package com.zennetra.picamera.data;

import com.zennetra.picamera.App;
import com.zennetra.picamera.greendao.database.ContentCacheDao;

import java.util.List;

/**
 * Reads the cached texts kept in camera.db (table CONTENT_CACHE) by tag and key.
 */
public class ContentCacheManager {
    private static final ContentCacheManager INSTANCE = new ContentCacheManager();

    public static ContentCacheManager getInstance() {
        return INSTANCE;
    }

    private ContentCacheDao dao() {
        return App.getInstance().getDaoSession().getContentCacheDao();
    }

    public List<ContentCache> query(String tag, String key) {
        return dao().queryBuilder()
                .where(ContentCacheDao.Properties.Tag.eq(tag), ContentCacheDao.Properties.Key.eq(key))
                .orderDesc(ContentCacheDao.Properties.UpdateTime)
                .list();
    }

    public ContentCache getContentCache(String tag, String key) {
        List<ContentCache> list = query(tag, key);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Stores content as the entry under tag and key, replacing what was there. */
    public void save(String tag, String key, String content) {
        ContentCacheDao dao = dao();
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
