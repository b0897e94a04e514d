package com.zennetra.picamera.data.helper;

import android.content.Context;

import com.zennetra.picamera.greendao.database.DaoMaster;

/**
 * Opens the app's database file (camera.db) and creates its tables on first use.
 */
public class CameraDbHelper extends DaoMaster.OpenHelper {
    public CameraDbHelper(Context context, String name) {
        super(context, name);
    }
}
