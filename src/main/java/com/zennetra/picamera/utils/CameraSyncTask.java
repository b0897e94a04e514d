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
            // a cached list needs them too: a camera without product facts is dropped from the list
            if (camera.getProductInfo() == null) {
                loadProductInfo(camera);
            }
        }
        if (!fromCache) {
            keepSharedTvRooms();
        }
    }

    /**
     * The call rooms of the TVs friends share with the account (shared devices its own list lacks,
     * whose device base carries a room) are kept in TB_TV_DEVICE, which the home list reads.
     */
    private void keepSharedTvRooms() {
        try {
            com.zennetra.picamera.friend.response.PrivilegeResponse shared =
                    com.zennetra.picamera.skyhttp.ApiClient.getInstance().getUserPrivileges().execute().body();
            if (shared == null || shared.getCode() != 200 || shared.getPrivileges() == null) {
                return;   // the rooms kept before stay
            }
            java.util.Set<String> listed = new java.util.HashSet<>();
            for (CameraInfo camera : cameras) {
                listed.add(camera.getIotId());
            }
            List<com.zennetra.picamera.config.RoomInfo> rooms = new java.util.ArrayList<>();
            for (com.zennetra.picamera.friend.model.FriendInfo device : shared.getPrivileges()) {
                if (device.getIotId() == null || listed.contains(device.getIotId())) {
                    continue;
                }
                com.zennetra.picamera.device.model.DeviceBaseResponse base =
                        com.zennetra.picamera.skyhttp.ApiClient.getSkyService().getDeviceBase(device.getIotId()).execute().body();
                if (base != null && base.getCode() == 200 && base.getData() != null && base.getData().getRoomInfo() != null) {
                    rooms.add(base.getData().getRoomInfo());
                }
            }
            com.zennetra.picamera.greendao.database.TbTvDeviceDao dao = App.getInstance().getDaoSession().getTbTvDeviceDao();
            dao.deleteAll();
            dao.insertOrReplaceInTx(rooms);
        } catch (java.io.IOException | RuntimeException e) {
            com.sky.clientcommon.Logger.w("CameraSyncTask", "shared TV rooms: " + e);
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
