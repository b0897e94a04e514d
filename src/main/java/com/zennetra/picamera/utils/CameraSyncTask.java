package com.zennetra.picamera.utils;

import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.config.DeviceConfig;
import com.zennetra.picamera.greendao.database.TbDeviceDao;

import java.util.List;

/**
 * Joins each camera with its stored settings row (TB_DEVICE: nickname and cover). A camera with
 * no row gets a new one, unless the list was only read from the local cache.
 */
public class CameraSyncTask implements Runnable {
    private final List<CameraInfo> cameras;
    private final boolean fromCache;

    public CameraSyncTask(List<CameraInfo> cameras) {
        this(cameras, false);
    }

    public CameraSyncTask(List<CameraInfo> cameras, boolean fromCache) {
        this.cameras = cameras;
        this.fromCache = fromCache;
    }

    @Override
    public void run() {
        TbDeviceDao dao = App.getInstance().getDaoSession().getTbDeviceDao();
        for (CameraInfo camera : cameras) {
            String id = camera.getIotId();
            if (id == null) {
                continue;
            }
            DeviceConfig config = dao.load(id);
            if (config == null && !fromCache) {
                config = new DeviceConfig();
                config.setId(id);
                config.setNickName(camera.getDisplayName());
                dao.insert(config);
            }
            if (config != null) {
                camera.setCover(config);
            }
            if (!fromCache && camera.getProductInfo() == null) {
                loadProductInfo(camera);
            }
        }
    }

    /** The product facts (kind, maker, product type) from the cloud's device base. */
    private static void loadProductInfo(CameraInfo camera) {
        try {
            retrofit2.Response<com.zennetra.picamera.device.model.DeviceBaseResponse> response =
                    com.zennetra.picamera.skyhttp.ApiClient.getSkyService().getDeviceBase(camera.getIotId()).execute();
            com.zennetra.picamera.device.model.DeviceBaseResponse body = response.body();
            if (body != null && body.getCode() == 200 && body.getData() != null) {
                camera.setProductInfo(body.getData());
                // a TV's call room comes with its product facts
                camera.setRoomInfo(body.getData().getRoomInfo());
            }
        } catch (java.io.IOException | RuntimeException e) {
            com.sky.clientcommon.Logger.w("CameraSyncTask", "product info of " + camera.getIotId() + " failed: " + e);
        }
    }
}
