/*
 * Keeps the in-memory list of cameras for the signed-in account and a derived, sorted list for the
 * home screen. The list is refilled in two ways. updateCameraList merges in a fresh device list.
 * fillCamerasFromDb reads cached JSON, but only while the list is empty. Each refill then runs a
 * pipeline: attach stored device records or NVR channel mappings, run a CameraSyncTask, attach
 * binocular sub-cameras, drop devices that fail isValidDevice, and rebuild homeCameras with TV
 * room devices prepended and a saved ordering applied. Writers lock on the cameras list itself,
 * while lookups iterate it directly and read homeCameras through a volatile reference that is
 * swapped as a whole.
 */
package com.zennetra.picamera.utils;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.ContentCache;
import com.zennetra.picamera.data.ContentCacheManager;
import com.zennetra.picamera.config.DeviceConfig;
import com.zennetra.picamera.config.DeviceProductInfo;
import com.zennetra.picamera.config.NvrChannelRecord;
import com.zennetra.picamera.config.RefreshToken;
import com.zennetra.picamera.config.RoomInfo;
import com.zennetra.picamera.device.AliDeviceInfo;
import com.zennetra.picamera.greendao.database.DaoSession;
import com.zennetra.picamera.greendao.database.TbDeviceDao;
import com.zennetra.picamera.home.tabcamera.CameraInfoConverter;
import com.zennetra.picamera.nvr.model.DeviceChannelInfo;
import com.zennetra.picamera.nvr.model.DeviceProtocol;
import com.zennetra.picamera.rename.DeviceNameParam;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.config.sub.SubDeviceInfo;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;
import com.zennetra.picamera.skyhttp.model.RelationEntry;
import com.sky.clientcommon.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

public class CameraInfoManager {
    private static final String LOG_TAG = "CameraInfoManager";

    /**
     * Full device list, including sub-devices and, once the home list is built, TV room devices.
     * It is copy-on-write, so the lookups below that take no lock iterate a snapshot while writers
     * replace its contents.
     */
    private final CopyOnWriteArrayList<CameraInfo> cameras = new CopyOnWriteArrayList<>();
    /**
     * Filtered and sorted subset shown on the home screen. It is replaced with a new list on each
     * rebuild or clear and edited in place only by removeCamera, so readers of getHomeCameraList
     * normally see one complete build.
     */
    private volatile List<CameraInfo> homeCameras = new ArrayList<>();

    /**
     * updateCameraInfoList 方法的核心逻辑: 将新的cameraInfo合并到合并后的列表中，原列表中有相同iotId的设备时，更新原设备后添加，否则直接添加新设备。
     *
     * @param newList  合并后的列表
     * @param oldList  原来的列表
     * @param newCamera 新的cameraInfo
     */
    private void mergeCamera(List<CameraInfo> newList, List<CameraInfo> oldList, CameraInfo newCamera) {
        // Matching is by iotId and stops at the first old entry found. Example: old [A(id1),
        // B(id2)] and incoming [id2, id3] give newList [B updated from id2, incoming id3]. A is
        // not carried over, so devices missing from the incoming list drop out. A matched device
        // keeps its existing object and any state updateFrom leaves alone.
        boolean has = false;
        for (CameraInfo oldCamera : oldList) {
            // 新设备在原列表中已存在，则更新原设备后添加
            if (TextUtils.equals(oldCamera.getIotId(), newCamera.getIotId())) {
                has = true;
                oldCamera.updateFrom(newCamera);
                newList.add(oldCamera);
                break;
            }
        }

        // 原列表中不存在，则直接添加新设备
        if (!has) {
            newList.add(newCamera);
        }
    }

    private void startSyncTask() {
        // Runs the task synchronously on the caller's thread, passing the live cameras list;
        // updateCameraList calls this while holding the cameras lock.
        CameraSyncTask syncTask = new CameraSyncTask(cameras);
        syncTask.run();
    }

    private void updateHomeCameraList() {
        // Only devices that have product info, are not sub-devices and are not hidden reach the
        // home list.
        List<CameraInfo> homeList = new ArrayList<>();

        for (CameraInfo cameraInfo : cameras) {
            if (cameraInfo.getProductInfo() == null) {
                continue;
            }

            if (cameraInfo.isSubDevice()) {
                continue;
            }

            if (cameraInfo.isHidden()) {
                continue;
            }

            homeList.add(cameraInfo);
        }

        // homeList is published as homeCameras only after the TV devices are inserted and the
        // list is sorted.
        List<CameraInfo> tvDevices = loadTvDevices();
        // TV devices go in front before sorting; Collections.sort is stable, so TV devices with
        // equal sort order keep their relative order.
        homeList.addAll(0, tvDevices);
        // TV devices are also added to cameras so that getCameraByDn and similar lookups can reach
        // them; this happens after removeInvalidDevices has run in the same pass, so that pass
        // does not check them.
        cameras.addAll(tvDevices);
        contactTvDevicesToMonitors(tvDevices);
        // Sorting returns early without changing the order when there is no login number or saved
        // sequence; the list is published either way.
        sortCameraList(homeList);
        homeCameras = homeList;

        Logger.info(LOG_TAG, "updateHomeCameraInfoList: homeList size:" + homeCameras.size());
    }

    private void saveDeviceRecords() {
        // Only cameras without a cover record are processed, so repeated updates touch the
        // database just for devices that have none yet.
        final List<CameraInfo> pending = new ArrayList<>();
        for (CameraInfo camera : cameras) {
            if (camera.getCover() == null) {
                pending.add(camera);
            }
        }

        if (pending.isEmpty()) {
            return;
        }

        // All lookups and inserts for the pending cameras run inside one greenDAO transaction.
        final DaoSession daoSession = App.getInstance().getDaoSession();
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (CameraInfo camera : pending) {
                    AbstractDao deviceConfigDao = daoSession.getTbDeviceDao();
                    QueryBuilder<DeviceConfig> qb = deviceConfigDao.queryBuilder();
                    // Records are keyed by the camera's iotId; if several match, the first one is
                    // used.
                    qb.where(TbDeviceDao.Properties.Id.eq(camera.getIotId()));
                    List<DeviceConfig> deviceConfigList = qb.list();

                    DeviceConfig deviceConfig;
                    if (deviceConfigList != null && deviceConfigList.size() > 0) {
                        deviceConfig = deviceConfigList.get(0);
                    } else {
                        // A blank record is created and stored when none exists, so every pending
                        // camera leaves this loop with a non-null cover.
                        deviceConfig = new DeviceConfig();
                        deviceConfig.setId(camera.getIotId());
                        deviceConfigDao.insertOrReplace(deviceConfig);
                    }

                    camera.setCover(deviceConfig);
                }
            }
        });
    }

    /**
     * 绑定双目设备和其两个子设备的关系
     */
    private void bindBinocularCameras() {
        Logger.debug(LOG_TAG, "bindBinocularCameraAndSubCamera");
        List<CameraInfo> binocularCameraList = new ArrayList<>();
        for (CameraInfo camera : cameras) {
            if (camera.isBinocular()) {
                binocularCameraList.add(camera);
            }
        }

        Logger.debug(LOG_TAG, "Binocular CameraInfo size:" + binocularCameraList.size());

        if (binocularCameraList.isEmpty()) {
            return;
        }

        for (CameraInfo parent : binocularCameraList) {
            SparseArray<CameraInfo> cameraSparseArray = new SparseArray<>();

            Logger.debug(LOG_TAG, "Binocular camera:" + parent);

            // Sub-cameras are found by the parent's device name plus a fixed suffix. For example,
            // parent "CAM" gives "CAM_01" for the guard camera, stored at key 1, and "CAM_02" for
            // the track camera, stored at key 2.
            CameraInfo guardCamera = getCameraByDn(parent.getDeviceName() + "_01");
            if (guardCamera != null) {
                guardCamera.setParent(parent);
                // The sub-camera gets product info with manufacturer "03" and type "IPC", which
                // passes isValidDevice; because binding runs before removeInvalidDevices in both
                // update paths, these children carry valid product info when validation runs.
                guardCamera.setProductInfo(createIpcProductInfo(guardCamera));
                guardCamera.setCustomName(App.getInstance().getString(R.string.binocular_camera_guard));
                cameraSparseArray.put(1, guardCamera);
            } else {
                Logger.warn(LOG_TAG, "Binocular sub camera1 is null:" + parent.getDeviceName());
            }

            CameraInfo trackCamera = getCameraByDn(parent.getDeviceName() + "_02");
            if (trackCamera != null) {
                trackCamera.setParent(parent);
                trackCamera.setProductInfo(createIpcProductInfo(trackCamera));
                trackCamera.setCustomName(App.getInstance().getString(R.string.binocular_camera_track));
                cameraSparseArray.put(2, trackCamera);
            } else {
                Logger.warn(LOG_TAG, "Binocular sub camera2 is null:" + parent.getDeviceName());
            }

            Logger.debug(LOG_TAG, "cameraSparseArray size:" + cameraSparseArray.size());
            // The parent's child array is replaced on each pass; a missing sub-camera only leaves
            // its key absent, so the array holds 0, 1 or 2 entries.
            parent.setChildCameras(cameraSparseArray);
        }
    }

    private void contactTvDevicesToMonitors(List<CameraInfo> phoneCallDevice) {
        if (phoneCallDevice == null || phoneCallDevice.isEmpty()) {
            Logger.debug(LOG_TAG, "contactTvDevice2Monitor, tv device list is empty!");
            return;
        }

        // The TV-to-monitor relation cache is stored per login phone number; without a number, no
        // TV device is linked.
        String loginNo = PreferenceHelper.getLoginPhoneNumber(App.getInstance());
        if (TextUtils.isEmpty(loginNo)) {
            Logger.warn(LOG_TAG, "saveCameraListSequence, getLastLoginPhoneNo is null, return");
            return;
        }

        ContentCacheManager manager = ContentCacheManager.getInstance();
        ContentCache cc = manager.getContentCache(loginNo, "OttAndMonitorRelation");
        if (cc == null) {
            Logger.debug(LOG_TAG, "contactTvDevice2Monitor, cache is null");
            return;
        }

        String relationJson = cc.getContent();
        if (TextUtils.isEmpty(relationJson)) {
            Logger.debug(LOG_TAG, "result is empty");
            return;
        }

        Logger.info(LOG_TAG, "result:" + relationJson);
        Gson gson = new Gson();
        // The cached JSON is an array of TV-to-monitor entries; if a TV id appears twice, the
        // later entry's monitor id wins in the map.
        RelationEntry[] entries = gson.fromJson(relationJson, RelationEntry[].class);
        Map<String, String> map = new HashMap<>();
        if (entries != null) {
            for (RelationEntry entry : entries) {
                map.put(entry.getTvId(), entry.getMonitorId());
            }

            for (CameraInfo camera : phoneCallDevice) {
                // Only TV devices whose room title equals the call-room channel value are linked;
                // others are logged and skipped.
                if (!TextUtils.equals(camera.getRoomTitle(), AppConstants.CallChannelType.CALLROOM.getValue())) {
                    Logger.debug(LOG_TAG, "camera not Phone Call Device:" + camera.getRoomTitle() + ", camera：" + camera.getRoomName());
                    continue;
                }

                // The TV's room name is the map key, and the mapped monitor id is resolved as a
                // device name; an unmapped TV passes null to getCameraByDn, which returns null.
                String deviceName = map.get(camera.getRoomName());
                CameraInfo monitor = getCameraByDn(deviceName);
                Logger.debug(LOG_TAG, "contact OTT and monitor, TvDeviceId:"
                        + camera.getRoomName() + ", monitor:" + (monitor != null ? monitor.getDeviceName() : "not found"));

                if (monitor != null) {
                    // The link is two-way: the TV records the monitor as its parent camera, and
                    // the monitor records the TV as its parent.
                    camera.setParentCamera(monitor);
                    monitor.setParent(camera);
                }
            }
        }
    }

    private DeviceProductInfo createIpcProductInfo(CameraInfo camera) {
        DeviceProductInfo info = new DeviceProductInfo();
        // These fixed values are among those isValidDevice accepts. The info is also set on the
        // camera here and then returned, so a caller that sets it again stores the same object.
        info.setManufacturerCode("03");
        info.setDeviceType("IPC");
        camera.setProductInfo(info);
        return info;
    }

    /**
     * 绑定NVR通道信息和前端设备的关系
     */
    private void loadNvrChannels() {
        // Channel mappings come from the local database, one record per NVR matched by device
        // name; with no records at all, no NVR gets child cameras.
        DaoSession ds = App.getInstance().getDaoSession();
        List<NvrChannelRecord> nvrList = ds.getNvrChannelRecordDao().loadAll();
        if (nvrList == null || nvrList.isEmpty()) {
            Logger.debug(LOG_TAG, "nvr channel local cache is empty");
            return;
        }

        Gson gson = new Gson();
        for (CameraInfo camera : cameras) {
            // Binocular parents are skipped; their children come from bindBinocularCameras
            // instead.
            if (camera.isBinocular()) {
                continue;
            }

            if (camera.isNvrType()) {
                // NVR
                SparseArray<CameraInfo> childCameras = new SparseArray();
                for (NvrChannelRecord nvrChannelRecord : nvrList) {
                    // 通道列表信息和设备是按照设备deviceName一一对应的
                    if (TextUtils.equals(nvrChannelRecord.getDeviceName(), camera.getDeviceName())) {
                        String json = nvrChannelRecord.getChannelsJson();
                        // 1. 通道信息
                        List<DeviceChannelInfo> infos = gson.fromJson(json, new TypeToken<List<DeviceChannelInfo>>() {
                        }.getType());
                        for (DeviceChannelInfo channelInfo : infos) {
                            // Each channel names a front-end device. If that device is in cameras,
                            // it receives the channel number, a state built from OSD name and
                            // existence flag, and the inside model code, which is an empty string
                            // when missing. It also receives the protocol settings when they
                            // parse.
                            CameraInfo cameraInfo = getCameraByDn(channelInfo.getDeviceName());
                            if (cameraInfo != null) {
                                // 通道号
                                cameraInfo.setChannelIndex(channelInfo.getChannelNumber());
                                // 子设备状态
                                cameraInfo.setDeviceState(new SubDeviceInfo(channelInfo.getOsdName(), channelInfo.isDeviceExist()));
                                // 子设备内部型号
                                cameraInfo.setInsideModelCode(TextUtils.isEmpty(channelInfo.getInsideModelCode()) ? "" : channelInfo.getInsideModelCode());
                                // 2. 协议信息
                                if (!TextUtils.isEmpty(channelInfo.getProtocolInfo())) {
                                    // A malformed protocol string is only logged; the channel
                                    // fields already set on the camera stay applied.
                                    try {
                                        DeviceProtocol deviceProtocol =
                                                gson.fromJson(channelInfo.getProtocolInfo(), DeviceProtocol.class);
                                        if (cameraInfo != null) {
                                            Logger.debug(LOG_TAG, "channelInfo.getProtocolInfo()");
                                            cameraInfo.setNvrSettings(deviceProtocol);
                                        }
                                    } catch (JsonSyntaxException e) {
                                        Logger.debug(LOG_TAG, "parse error:" + channelInfo.getProtocolInfo());
                                    }
                                }
                            } else {
                                Logger.debug(LOG_TAG, "camera is null:" + channelInfo.getDeviceName());
                            }

                            // The entry is stored under the channel number even when no matching
                            // camera exists, so a channel can map to null. Records sharing the
                            // NVR's device name merge into one array, where a repeated channel
                            // number keeps the last camera.
                            childCameras.put(channelInfo.getChannelNumber(), cameraInfo);
                        }
                    }
                }

                // Every NVR camera gets a new array, empty when no record matched, replacing any
                // earlier children.
                camera.setChildCameras(childCameras);
            }
        }
    }

    private String describeCamera(CameraInfo camera) {
        // Builds a one-line description used only in this class's log messages; each null along
        // the way yields a short placeholder instead of a dereference.
        if (camera == null) {
            return "null";
        }

        AliDeviceInfo aliDeviceInfo = camera.getDeviceInfo();
        if (aliDeviceInfo == null) {
            return "(deviceInfo: null)";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("nickName: ");
        sb.append(aliDeviceInfo.getNickName());
        sb.append(", productKey: ");
        sb.append(aliDeviceInfo.getProductKey());
        sb.append(", deviceName: ");
        sb.append(aliDeviceInfo.getDeviceName());
        sb.append(", iotId: ");
        sb.append(aliDeviceInfo.getIotId());

        DeviceProductInfo deviceProductInfo = camera.getProductInfo();
        if (deviceProductInfo == null) {
            sb.append(", deviceProductInfo: null");
        } else {

            sb.append(", manufacturerCode: ");
            sb.append(deviceProductInfo.getManufacturerCode());
            sb.append(", deviceType: ");
            sb.append(deviceProductInfo.getDeviceType());
        }

        return sb.toString();
    }

    private String getCameraDisplayName(CameraInfo camera) {
        // Sub-devices are named after their parent; one without a parent falls back to the my_nvr
        // string resource.
        String name = camera.getDisplayName();

        if (camera.isSubDevice()) {
            if (camera.getParent() != null) {
                name = camera.getParent().getDisplayName();
            } else {
                name = App.getInstance().getString(R.string.my_nvr);
            }
        }

        return name;
    }

    private List<CameraInfo> loadTvDevices() {
        List<CameraInfo> cameraInfos = new ArrayList<>();

        DaoSession daoSession = App.getInstance().getDaoSession();
        // Each stored TV room row becomes a new CameraInfo on every call. Its device name is
        // product key plus "_" plus client type, so key "pk" and type "tv" give "pk_tv".
        List<RoomInfo> rooms = daoSession.getTbTvDeviceDao().loadAll();
        for (RoomInfo room : rooms) {
            AliDeviceInfo deviceInfo = new AliDeviceInfo();
            deviceInfo.setNickName(room.getNickName());
            deviceInfo.setDeviceName(room.getProductKey() + "_" + room.getClientType());
            deviceInfo.setProductKey(room.getProductKey());

            CameraInfo info = new CameraInfo(deviceInfo);
            info.setRoomInfo(room);
            cameraInfos.add(info);
        }

        Logger.info(LOG_TAG, "getTvDeviceList: cameraInfos size:" + cameraInfos.size());

        return cameraInfos;
    }

    private void initNickName(String iotId, String nickName) {
        // Sends a rename request for one device. shouldRetry returns false, so a timeout or
        // failure is only logged, and nothing in this class updates the local nickname on success.
        RequestBuilder2<DeviceNameParam, Object> builder = new RequestBuilder2<>();
        DeviceNameParam param = new DeviceNameParam();
        param.setIotId(iotId);
        param.setNickName(nickName);
        builder.setRequest(param);
        builder.setCallback(new RequestCallback<DeviceNameParam, Object>() {
            @Override
            public Class<Object> getResponseClass() {
                return Object.class;
            }

            @Override
            public boolean shouldRetry() {
                return false;
            }

            @Override
            public void onTimeout(RequestTask<DeviceNameParam> entity) {
                Logger.warn(LOG_TAG, "initNickName onTimeout:" + entity.getBody().getIotId());
            }

            @Override
            public void onFailed(RequestTask<DeviceNameParam> entity, Exception e) {
                Logger.warn(LOG_TAG, "initNickName onFailed:" + entity.getBody().getIotId() + "," + e);
            }

            @Override
            public void onResponse(RequestTask<DeviceNameParam> entity, ApiResponse<Object> resp) {
                Logger.debug(LOG_TAG, "initNickName onResponse:" + entity.getBody().getIotId() + ", code:" + resp.getCode());
            }
        }).execute();
    }

    /**
     * Checks run in order and stop at the first failure, logging the reason. A device fails if it
     * has a null camera, null device info or null product info. It also fails if its manufacturer
     * code is not "03" or "22", or its device type is not "NVR" or "IPC". The message argument
     * only prefixes the log line.
     */
    private boolean isValidDevice(CameraInfo cameraInfo, String message) {
        if (cameraInfo == null) {
            Logger.debug(LOG_TAG, message + " remove device because cameraInfo is null.");
            return false;
        }

        if (cameraInfo.getDeviceInfo() == null) {
            Logger.debug(LOG_TAG, message + " remove device because aliDeviceInfo is null. "
                    + "cameraInfo --> {" + describeCamera(cameraInfo) + "}");
            return false;
        }

        DeviceProductInfo productInfo = cameraInfo.getProductInfo();

        if (productInfo == null) {
            Logger.debug(LOG_TAG, message + " remove device because deviceProductInfo is null. "
                    + "cameraInfo --> {" + describeCamera(cameraInfo) + "}");
            return false;
        }

        if (!TextUtils.equals("03", productInfo.getManufacturerCode())
                && !TextUtils.equals("22", productInfo.getManufacturerCode())) {
            Logger.debug(LOG_TAG, message + " remove device manufacturerCode not match. "
                    + "cameraInfo --> {" + describeCamera(cameraInfo) + "}");
            return false;
        }

        if (!TextUtils.equals("NVR", productInfo.getDeviceType())
                && !TextUtils.equals("IPC", productInfo.getDeviceType())) {
            Logger.debug(LOG_TAG, message + " remove device deviceType not match. "
                    + "cameraInfo --> {" + describeCamera(cameraInfo) + "}");
            return false;
        }

        return true;
    }

    private void removeInvalidDevices() {
        Logger.info(LOG_TAG, "removeNullProductInfoDevices.");
        List<CameraInfo> invalidDevices = new ArrayList<>();
        for (CameraInfo info : cameras) {
            // Sub-devices are neither validated nor removed here, so they stay in cameras even
            // without product info.
            if (info.isSubDevice()) {
                continue;
            }

            if (!isValidDevice(info, "removeNullProductInfoDevices")) {
                invalidDevices.add(info);
            }
        }

        for (CameraInfo camera : invalidDevices) {
            cameras.remove(camera);
        }
    }

    private void renameUnnamedDevices() {
        Logger.debug(LOG_TAG, "renameUnnameDevice");
        // Keyed by iotId, so duplicate iotIds produce one request, and the last display name seen
        // wins.
        Map<String, String> map = new ArrayMap<>();
        for (CameraInfo camera : cameras) {
            // Only cameras with device info and an empty nickname qualify; TV devices built by
            // loadTvDevices carry the room nickname, so they qualify only when that is empty.
            if (camera.getDeviceInfo() != null && TextUtils.isEmpty(camera.getDeviceInfo().getNickName())) {
                map.put(camera.getIotId(), getCameraDisplayName(camera));
            }
        }

        Logger.debug(LOG_TAG, "renameUnnameDevice， size:" + map.size());
        if (!map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                initNickName(entry.getKey(), entry.getValue());
            }
        }
    }

    private void sortCameraList(List<CameraInfo> homeList) {
        // The saved order is read per login phone number from the ListSequence cache; any missing
        // piece leaves homeList in its incoming order.
        String loginNo = PreferenceHelper.getLoginPhoneNumber(App.getInstance());
        if (TextUtils.isEmpty(loginNo)) {
            Logger.warn(LOG_TAG, "saveCameraListSequence, getLastLoginPhoneNo is null, return");
            return;
        }

        ContentCacheManager manager = ContentCacheManager.getInstance();
        ContentCache tbContentCache = manager.getContentCache(loginNo, "ListSequence");
        Logger.debug(LOG_TAG, "sort newHomeCameraList, tbContentCache:" + tbContentCache);
        if (tbContentCache == null) {
            return;
        }

        String json = tbContentCache.getContent();
        if (TextUtils.isEmpty(json)) {
            return;
        }

        List<String> iotIdSequence;
        // Two stored formats are accepted: a JSON array such as ["a","b"] or a comma-separated
        // string such as "a,b"; both yield the sequence [a, b].
        if (json.startsWith("[")) {
            iotIdSequence = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
            }.getType());
        } else {
            iotIdSequence = Arrays.asList(json.split(","));
        }

        if (iotIdSequence == null || iotIdSequence.isEmpty()) {
            return;
        }

        // Position in the saved sequence becomes the sort order: with [a, b], a gets 0 and b gets
        // 1. Entries are resolved through getCameraByDn, and cameras with no match keep whatever
        // sort order they already had.
        for (int i = 0; i < iotIdSequence.size(); i++) {
            String iotId = iotIdSequence.get(i);
            CameraInfo cameraInfo = getCameraByDn(iotId);
            if (cameraInfo != null) {
                cameraInfo.setSortOrder(i);
            }
        }

        Collections.sort(homeList, new Comparator<CameraInfo>() {
            @Override
            public int compare(CameraInfo lhs, CameraInfo rhs) {
                // Ascending by sort order; Collections.sort is stable, so ties keep the list's
                // current order, including TV devices placed first.
                return Integer.valueOf(lhs.getSortOrder()).compareTo(rhs.getSortOrder());
            }
        });
    }

    public void clearCameras() {
        // Resets both lists; homeCameras gets a fresh list, so a list handed out earlier is left
        // unchanged.
        cameras.clear();
        homeCameras = new ArrayList<>();
    }

    public boolean containsCamera(CameraInfo ci) {
        if (ci == null) {
            return false;
        }

        for (CameraInfo info : cameras) {
            // Compares by identity, not equals, so a distinct object describing the same device
            // returns false.
            if (info == ci) {
                return true;
            }
        }

        return false;
    }

    public boolean hasCameraById(String deviceId) {
        // Inherits getCameraById's rule that a camera without product info counts as absent.
        CameraInfo cameraInfo = getCameraById(deviceId);
        return cameraInfo != null;
    }

    public void fillCamerasFromDb() {
        Logger.info(LOG_TAG, "fillManagerCameraWithDb");
        synchronized (cameras) {
            // Loads only into an empty list, so this method does not overwrite a list already
            // filled by updateCameraList.
            if (cameras != null && !cameras.isEmpty()) {
                return;
            }

            RefreshToken rt = LoginBusiness2.getInstance().getRefreshToken();
            Logger.info(LOG_TAG, "fillManagerCameraWithDb: get refresh token:" + (rt == null ? "null" : "ok"));
            if (rt == null) {
                return;
            }

            // 读取设备列表的本地缓存数据
            String uid = rt.getUserId();
            ContentCacheManager manager = ContentCacheManager.getInstance();
            // The cached device list is keyed by the refresh token's user id, and only the first
            // cache row is read.
            List<ContentCache> ccs = manager.query(uid, "AliDeviceList");
            if (ccs == null || ccs.isEmpty()) {
                return;
            }

            ContentCache cc = ccs.get(0);
            Gson gson = new Gson();
            AliDeviceInfo[] aliDeviceInfos = gson.fromJson(cc.getContent(), AliDeviceInfo[].class);
            if (aliDeviceInfos != null) {
                List<CameraInfo> newList = CameraInfoConverter.toCameraInfos(Arrays.asList(aliDeviceInfos));

                // Contents are replaced inside the lock, so other writers on the same lock see
                // either the old list or the complete new one.
                cameras.clear();
                cameras.addAll(newList);
                Logger.info(LOG_TAG, String.format("fillManagerCameraWithDb: new size after reset:%s", cameras.size()));

                // 设置NVR通道映射关系
                loadNvrChannels();
                // Order here is NVR channels, sync task, binocular binding, invalid-device
                // removal, then the home list. Unlike updateCameraList, this path passes true to
                // CameraSyncTask and skips saveDeviceRecords, DeviceStore and renaming.
                new CameraSyncTask(cameras, true).run();

                // 建立IPC双目设备和双目子设备的关联关系
                bindBinocularCameras();
                // 删除产品信息为空或厂商、类型不匹配的设备
                removeInvalidDevices();
                updateHomeCameraList();
                Logger.info(LOG_TAG, "updateCameraInfoList1 end");
            }
        }
    }

    public CameraInfo getCameraById(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }

        for (CameraInfo cameraInfo : cameras) {
            if (TextUtils.equals(deviceId, cameraInfo.getIotId())) {
                // A matching camera without product info is reported as not found, and the search
                // stops there even if a later entry shares the iotId.
                if (cameraInfo.getProductInfo() == null) {
                    Logger.debug(LOG_TAG, "Device Product Info is null:" + cameraInfo.getIotId() + ", dn:" + cameraInfo.getDeviceName());
                    return null;
                }

                return cameraInfo;
            }
        }

        return null;
    }

    public CameraInfo getCameraByDn(String deviceName) {
        // Returns the first camera with that device name; null or empty input returns null, which
        // the lookups above rely on when a key is unmapped.
        if (TextUtils.isEmpty(deviceName)) {
            return null;
        }

        for (CameraInfo cameraInfo : cameras) {
            if (TextUtils.equals(deviceName, cameraInfo.getDeviceName())) {
                return cameraInfo;
            }
        }
        return null;
    }

    public List<CameraInfo> getCameras() {
        // Returns the live copy-on-write list, not a copy; changes made by callers affect this
        // manager and do not take its lock.
        return cameras;
    }

    public List<CameraInfo> getDevices() {
        List<CameraInfo> deviceList = new ArrayList<>();
        for (CameraInfo cameraInfo : cameras) {
            if (TextUtils.equals(cameraInfo.getDeviceInfo().getRoomType(), "DEVICE")) {
                deviceList.add(cameraInfo);
            }
        }
        return deviceList;
    }

    public List<CameraInfo> getHomeCameraList() {
        // Returns the currently published list; a later rebuild swaps in a new list, so a
        // reference already held does not see it.
        return homeCameras;
    }

    public List<String> getCameraIds() {
        List<String> cameraIds = new ArrayList<>();
        for (CameraInfo cameraInfo : cameras) {
            cameraIds.add(cameraInfo.getIotId());
        }

        return cameraIds;
    }

    /** The signed-in account's IoT id: the "device" of account-wide message queries. */
    public String getAccountIotId() {
        return com.aliyun.iot.aep.sdk.login.LoginBusiness.getUserId();
    }

    public CameraInfo getTvDeviceById(String deviceId, String clientType) {
        Logger.debug(LOG_TAG, "getTvDeviceById:" + deviceId + ", clientType:" + clientType);
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }

        for (CameraInfo info : homeCameras) {
            if (!info.isProductSeven()) {
                continue;
            }

            // clientType is compared with the room's client type. Only the home list is searched, so
            // TV devices are found only after updateHomeCameraList has run.
            if (TextUtils.equals(deviceId, info.getRoomName()) && TextUtils.equals(clientType, info.getRoomInfo().getClientType())) {
                return info;
            }
        }

        return null;
    }

    public void removeCamera(CameraInfo cameraInfo) {
        // Takes the same lock as the update methods. homeCameras is edited in place here, so a
        // list already returned by getHomeCameraList also loses the camera.
        synchronized (cameras) {
            if (cameraInfo == null) {
                return;
            }

            if (cameras != null) {
                cameras.remove(cameraInfo);
            }

            if (homeCameras != null) {
                homeCameras.remove(cameraInfo);
            }
        }
    }

    public int getCameraCount() {
        // The lock makes the count wait for an update in progress, so it reflects a finished
        // replacement rather than a cleared list.
        synchronized (cameras) {
            return cameras.size();
        }
    }

    /**
     * 将新的设备列表与已有列表合并，并刷新本地记录、在线状态、子设备关系和首页列表
     *
     * @param cameraInfoList 新的设备列表
     */
    public void updateCameraList(List<CameraInfo> cameraInfoList) {
        Logger.info(LOG_TAG, "updateCameraInfoList:" + (cameraInfoList != null ? cameraInfoList.size() : -1));
        synchronized (cameras) {
            // The merge sits in try, so the finally block's post-processing runs even if merging
            // throws, working on whatever cameras then holds.
            try {
                // 初始化合并列表
                List<CameraInfo> oldList = new ArrayList<CameraInfo>(cameras);
                CopyOnWriteArrayList<CameraInfo> newCameraInfoList = new CopyOnWriteArrayList<>();
                Logger.info(LOG_TAG, String.format("updateCameraInfoList: old size:%s, new size:%s", oldList.size(),
                        cameraInfoList.size()));
                for (CameraInfo cam : cameraInfoList) {
                    // Null entries and those without an iotId are logged and dropped, since they
                    // cannot be matched by iotId.
                    if (cam != null && !TextUtils.isEmpty(cam.getIotId())) {
                        mergeCamera(newCameraInfoList, oldList, cam);
                    } else {
                        Log.w(LOG_TAG, "updateCameraInfoList camera id is empty camera --> {" + describeCamera(cam)
                                + "}");
                    }
                }
                cameras.clear();
                cameras.addAll(newCameraInfoList);
                Logger.info(LOG_TAG, String.format("updateCameraInfoList: new size after reset:%s", cameras.size()));
            } finally {
                Logger.info(LOG_TAG, "updateCameraInfoList: finally");
                // Covers are attached before the sync task runs, so every camera in the list has a
                // DeviceConfig when the task starts.
                saveDeviceRecords();
                startSyncTask();
                // 建立IPC双目设备和双目子设备的关联关系
                bindBinocularCameras();
                // 删除产品信息为空或厂商、类型不匹配的设备
                removeInvalidDevices();
                // DeviceStore is cleared before the home list is rebuilt and refilled from the new
                // homeCameras right after, so it ends up holding only what updateHomeCameraList
                // published.
                DeviceStore.getInstance().clear();

                updateHomeCameraList();
                DeviceStore.getInstance().refresh(homeCameras);

                renameUnnamedDevices();// 为暂未命名的设备构建命名请求
                Logger.info(LOG_TAG, "updateCameraInfoList: finally end");
            }
        }
    }
}
