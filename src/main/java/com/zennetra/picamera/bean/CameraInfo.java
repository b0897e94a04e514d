/*
 * Holds what the app knows about one camera or NVR: the platform device record, product and room
 * info, cover and snapshot, player, playback and IoT state, and links to a parent and to child
 * cameras. Flags such as online, hidden, NVR and binocular, and the display name, are derived on
 * demand from deviceInfo, productInfo and roomInfo. A refresh goes through updateFrom, which
 * copies each @AutoAssignAction field by reflection from a newly built instance and then takes its
 * deviceInfo, so callers holding this object see the new data. Many accessors lock on the
 * instance, and the parent link is weak.
 */
package com.zennetra.picamera.bean;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.annotation.AutoAssignAction;
import com.zennetra.picamera.model.setting.DeviceSettings;
import com.zennetra.picamera.codec.cache.StateCache;
import com.zennetra.picamera.config.sub.SubDeviceInfo;
import com.zennetra.picamera.config.DeviceConfig;
import com.zennetra.picamera.config.DeviceProductInfo;
import com.zennetra.picamera.config.RoomInfo;
import com.zennetra.picamera.device.AliDeviceInfo;
import com.zennetra.picamera.device.DeviceInfo2;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.nvr.model.DeviceProtocol;
import com.zennetra.picamera.playback.PlaybackInfo;
import com.zennetra.picamera.utils.AppConstants;

import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class CameraInfo {
    private static final String TAG = "CameraInfo";

    /**
     * Gates getSnapshot: a bitmap given to updateSnapshot stays hidden until
     * setSnapshotReady(true) is called. It is volatile because setSnapshotReady and
     * isSnapshotReady don't take the instance lock.
     */
    @AutoAssignAction
    private volatile boolean snapshotReady = false;
    @AutoAssignAction
    private Bitmap snapshot = null;
    @AutoAssignAction
    private Uri snapshotUri = null;
    /**
     * Set through setCover, which also derives snapshotUri from it when no URI is set yet.
     */
    @AutoAssignAction
    @NonNull
    private DeviceConfig cover = null;
    @AutoAssignAction
    @NonNull
    private DeviceProductInfo productInfo = null;
    @AutoAssignAction
    private Player player = null;
    @AutoAssignAction
    @NonNull
    private AliDeviceInfo deviceInfo = null;
    private List<DeviceInfo2> subDevices = null;

    /**
     * Weak, so this link alone doesn't keep the parent alive. Once the parent is collected,
     * getParent returns null, and isHidden and getRootCamera then treat the camera as top level.
     */
    @AutoAssignAction
    @Nullable
    private WeakReference<CameraInfo> parentRef = null;
    /**
     * deviceMap and childCameras are SparseArrays keyed by int. getChildIotIds reads childCameras
     * by the keys 1 through size.
     */
    private SparseArray<DeviceInfo2> deviceMap = null;
    private SparseArray<CameraInfo> childCameras = null;
    private SubDeviceInfo deviceState = null;
    private String extraInfo = null;
    /**
     * Starts from DeviceProtocol.createDefault(), so it is non-null until setNvrSettings stores
     * something else.
     */
    private DeviceProtocol nvrSettings = DeviceProtocol.createDefault();
    /**
     * Stays -1 until setChannelIndex runs. sortOrder below starts at -1 the same way.
     */
    private int channelIndex = -1;
    private String customName = null;
    private String insideModelCode = null;
    @AutoAssignAction
    private PlaybackInfo playbackInfo = null;
    @AutoAssignAction
    private List<Resolution> items = null;
    @AutoAssignAction
    private IotDevice iotDevice = null;
    @AutoAssignAction
    private DeviceProperty ipcState = null;

    /**
     * Built per instance, so getSessionCache and getStateCache return an object before any setter
     * runs. updateFrom swaps in the source's objects when they are non-null.
     */
    @AutoAssignAction
    private DeviceSettings sessionCache = new DeviceSettings();

    @AutoAssignAction
    private StateCache stateCache = new StateCache();
    private int sortOrder = -1;
    private String sessionTag;

    /**
     * Set only through setOffline. isOnline checks it before the platform status.
     */
    private boolean offline = false;

    private RoomInfo roomInfo;

    /**
     * A strong link set by setParentCamera and read only by getParentCamera. The parentRef link
     * used by getParent, isHidden and getRootCamera is set by setParent instead.
     */
    private CameraInfo parentCamera;

    /**
     * Filled once by the static initializer and read by every autoAssignFrom call.
     */
    private static List<Field> autoAssignFields = new ArrayList<>();

    static {
        // Runs once when the class loads, before any instance can call updateFrom.
        collectFields();
    }

    // Caches the instance fields so autoAssignFrom can copy the annotated ones.
    private static void collectFields() {
        final Field[] fields = CameraInfo.class.getDeclaredFields();
        for (Field field : fields) {
            int modifiers = field.getModifiers();
            // Skips TAG and autoAssignFields itself, which are static, along with any final field.
            if (Modifier.isFinal(modifiers) || Modifier.isStatic(modifiers)) {
                continue;
            }
            // Needed because every field here is private. It is done once so that autoAssignFrom
            // doesn't repeat it.
            field.setAccessible(true);
            autoAssignFields.add(field);
        }
    }

    public CameraInfo(AliDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    private void autoAssignFrom(@NonNull CameraInfo srcCamera) {
        if (srcCamera == null) {
            Logger.w(TAG, "auto assign fields failed. srcCamera: null");
            return;
        }
        try {
            for (Field field : autoAssignFields) {
                Annotation annotation = field.getAnnotation(AutoAssignAction.class);
                // collectFields keeps unannotated fields too, so the marker is checked here on
                // each call.
                if (annotation == null) {
                    continue;
                }
                // Primitives use the typed getters and setters and are always copied, even when
                // the source holds the default. For example, snapshotReady false on the source
                // resets it here.
                Class<?> type = field.getType();
                if (byte.class == type) {
                    byte value = field.getByte(srcCamera);
                    field.setByte(this, value);
                } else if (char.class == type) {
                    char value = field.getChar(srcCamera);
                    field.setChar(this, value);
                } else if (short.class == type) {
                    short value = field.getShort(srcCamera);
                    field.setShort(this, value);
                } else if (int.class == type) {
                    int value = field.getInt(srcCamera);
                    field.setInt(this, value);
                } else if (long.class == type) {
                    long value = field.getLong(srcCamera);
                    field.setLong(this, value);
                } else if (float.class == type) {
                    float value = field.getFloat(srcCamera);
                    field.setFloat(this, value);
                } else if (double.class == type) {
                    double value = field.getDouble(srcCamera);
                    field.setDouble(this, value);
                } else if (boolean.class == type) {
                    boolean value = field.getBoolean(srcCamera);
                    field.setBoolean(this, value);
                } else {
                    Object obj = field.get(srcCamera);
                    // A null object in the source never clears the target: if srcCamera.player is
                    // null, this.player keeps its current player.
                    if (obj != null) {
                        field.set(this, obj);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    @Deprecated
    public String getLegacyName() {
        return "";
    }

    public boolean hasRoomInfo() {
        return roomInfo != null;
    }

    /**
     * With no map set, it returns a fresh empty array each time, so entries put into that result
     * are not kept.
     */
    public synchronized SparseArray<DeviceInfo2> getDeviceMap() {
        return deviceMap == null ? new SparseArray<>() : deviceMap;
    }

    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

    public synchronized String getDeviceStateText() {
        return deviceState != null ? deviceState.getChannelName() : "";
    }

    public String getRoomName() {
        return roomInfo != null ? roomInfo.getName() : "";
    }

    public String getRoomTitle() {
        // Yields an empty string both when no room is set and when the room type is null or empty.
        String title = roomInfo != null ? roomInfo.getType() : "";
        title = TextUtils.isEmpty(title) ? "" : title;
        return title;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public synchronized DeviceSettings getSessionCache() {
        return sessionCache;
    }

    public SubDeviceInfo getDeviceState() {
        return deviceState;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public DeviceProtocol getNvrSettings() {
        return nvrSettings;
    }

    public List<DeviceInfo2> getSubDevices() {
        return subDevices;
    }

    public SparseArray<CameraInfo> getChildCameras() {
        return childCameras;
    }

    public CameraInfo getParentCamera() {
        return parentCamera;
    }

    /** The camera shown under a TV: its first child camera, or null. */
    public CameraInfo getPhoneCallCamera() {
        return childCameras != null && childCameras.size() > 0 ? childCameras.valueAt(0) : null;
    }

    public synchronized DeviceConfig getCover() {
        return cover;
    }

    public synchronized StateCache getStateCache() {
        return stateCache;
    }

    public synchronized Player getPlayer() {
        return player;
    }

    public synchronized DeviceProductInfo getProductInfo() {
        return productInfo;
    }

    public synchronized IotDevice getIotDevice() {
        return iotDevice;
    }

    public synchronized PlaybackInfo getPlaybackInfo() {
        return playbackInfo;
    }

    /**
     * Goes up one level only: it returns the weak parent if that parent is still alive, otherwise
     * this camera.
     */
    public CameraInfo getRootCamera(){
        CameraInfo parent = getParent();
        return parent==null?this:parent;
    }

    @Deprecated
    private int getDeviceCode() {
        if (deviceInfo == null) {
            return -1;
        }
        return deviceInfo.getCode();
    }

    /**
     * whether device is an NVR.
     */
    public boolean isNvrType() {
        // productInfo decides when present (node type NVR). Without it, the device record's node
        // type GATEWAY is used instead.
        if (productInfo != null) {
            return TextUtils.equals("NVR", productInfo.getNodeType());
        }
        return TextUtils.equals("GATEWAY", deviceInfo.getNodeType());
    }

    /**
     * True only for a channel count of exactly 1. A null device record gives false.
     */
    public synchronized boolean isSingleChannel() {
        return getDeviceInfo() != null && getDeviceInfo().getChannelCount() == 1;
    }

    /** Can be moved to another account: the settings offer transfer for single-channel cameras only. */
    public boolean isTransferSupported() {
        return isSingleChannel();
    }

    public boolean isSubDevice() {
        return deviceInfo.isSubDevice();
    }

    public boolean isLinkedBinocular() {
        // A camera counts as linked when its parent camera is binocular or when deviceState
        // reports the linked device as existing.
        return (getParent() != null && getParent().isBinocular()) || (deviceState != null && deviceState.isDeviceExist());
    }

    public boolean isBinocular() {
        // Without productInfo it logs and answers false, so getDisplayName and getChildIotIds then
        // treat the device as non-binocular.
        if (productInfo != null) {
            return TextUtils.equals("8", productInfo.getProductType());
        } else {
            Logger.e(TAG, "device product info not found:" + getDeviceName());
            return false;
        }
    }

    public boolean isCallRoom() {
        // A room counts as a call room for either of two CallChannelType values, CALLROOM or
        // CALLROOMFRIEND.
        return roomInfo != null && (TextUtils.equals(roomInfo.getType(), AppConstants.CallChannelType.CALLROOM.getValue()) ||
                TextUtils.equals(roomInfo.getType(), AppConstants.CallChannelType.CALLROOMFRIEND.getValue()));
    }

    public boolean isProductSeven() {
        return productInfo != null && TextUtils.equals(productInfo.getProductType(), "7");
    }

    public boolean isOtt() {
        return roomInfo != null && TextUtils.equals(roomInfo.getType(), AppConstants.CallChannelType.OTT.getValue());
    }

    /**
     * Not listed on its own: a channel or lens of another device, or a device shown under another
     * (a monitor under its TV).
     */
    public boolean isHidden() {
        return (deviceInfo != null && deviceInfo.isSubDevice()) || getParent() != null;
    }

    /** A card without a device behind it (no iotId and no call room). */
    public boolean isPlaceholder() {
        return TextUtils.isEmpty(getIotId()) && roomInfo == null;
    }

    /** The platform has disabled the device (status 8); it can't be opened. */
    public boolean isLocked() {
        return deviceInfo != null && deviceInfo.getStatus() == 8;
    }

    /** The inside model of a channel camera, as its NVR reports it. */
    public String getInsideModelCode() {
        return insideModelCode;
    }

    public void setInsideModelCode(String insideModelCode) {
        this.insideModelCode = insideModelCode;
    }

    public boolean isOffline() {
        return offline;
    }

    /** The platform reports the device online (status 1), as the device list shows it. */
    public boolean isOnline() {
        return !offline && deviceInfo != null && deviceInfo.getStatus() == 1;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public boolean isSnapshotReady() {
        return snapshotReady;
    }

    public synchronized DeviceProperty getIpcState() {
        return ipcState;
    }

    public synchronized int getIpcStatus() {
        // Reads the status only from a DeviceProperties state. Any other state, no state, or a
        // missing status yields 1.
        if (ipcState instanceof DeviceProperties) {
            final DeviceProperties deviceProperties = (DeviceProperties) ipcState;
            if (deviceProperties.getDeviceStatus() != null) {
                return deviceProperties.getDeviceStatus().getIntValue();
            } else {
                Logger.w(TAG, "getIPCDeviceStatus() invalid state. device status is null, return default.");
            }
        }
        return 1;
    }

    public synchronized Bitmap getSnapshot() {
        if (!snapshotReady) {
            return null;
        }
        return snapshot;
    }

    public synchronized List<Resolution> getItems() {
        return items;
    }

    /**
     * getDeviceName, getProductKey and getDisplayName read deviceInfo without a null check, so a
     * device record must be set before calling them.
     */
    public String getDeviceName() {
        return deviceInfo.getDeviceName();
    }

    public String getDisplayName() {
        // The order is a non-empty custom name, then the record's nickname, then a default string.
        // The default is my_nvr only when the device is not binocular and its node type is
        // GATEWAY, and my_camera otherwise.
        if (customName != null && !TextUtils.isEmpty(customName)) {
            return customName;
        }
        if (TextUtils.isEmpty(deviceInfo.getNickName())) {
            if (isBinocular()) {
                return App.getInstance().getString(R.string.my_camera);
            } else {
                if (TextUtils.equals(deviceInfo.getNodeType(), "GATEWAY")) {
                    return App.getInstance().getString(R.string.my_nvr);
                } else {
                    return App.getInstance().getString(R.string.my_camera);
                }
            }
        } else {
            return deviceInfo.getNickName();
        }
    }

    /**
     * Unlike isOnline, this ignores the local offline flag and asks the device record alone.
     */
    public boolean isStatusOnline() {
        if (deviceInfo == null) {
            return false;
        }
        return deviceInfo.isStatusOnline();
    }

    public String getIotId() {
        // Returns an empty string when no device record is set, which isPlaceholder then counts as
        // having no iotId.
        if (deviceInfo != null) {
            return deviceInfo.getIotId();
        } else {
            Logger.e(TAG, "aliDeviceInfo is null");
        }
        return "";
    }

    public String getChildIotIds() {
        if (deviceInfo != null) {
            // Binocular parents list their children's iotIds joined by commas; for example,
            // children keyed 1 and 2 with iotIds a and b give "a,b". Other devices return their
            // own iotId.
            if (isBinocular() && !isSubDevice()) {
                StringBuilder builder = new StringBuilder();
                // child cameras are keyed from 1
                for (int i = 0; i < childCameras.size(); ++i) {
                    builder.append(childCameras.get(i + 1).getIotId());
                    builder.append(',');
                }
                // remove the last comma
                return builder.substring(0, builder.length() - 1);
            } else {
                return getIotId();
            }
        } else {
            Logger.e(TAG, "aliDeviceInfo is null");
        }
        return "";
    }

    public String getProductKey() {
        return deviceInfo.getProductKey();
    }

    public synchronized Uri getSnapshotUri() {
        return snapshotUri;
    }

    public synchronized void setSnapshotUri(Uri snapshotUri) {
        this.snapshotUri = snapshotUri;
    }

    /**
     * Stores the cover and, when it is non-null, may fill snapshotUri from it.
     */
    public synchronized void setCover(DeviceConfig cover) {
        this.cover = cover;
        if (cover != null) {
            loadCoverUri(cover);
        }
    }

    private void loadCoverUri(DeviceConfig cover) {
        // An existing snapshotUri wins, so only the first cover that yields a URL sets it.
        if (getSnapshotUri() != null) {
            return;
        }
        String uri = null;
        // Cover types 0, 2 and 3 take coverUrl, and type 1 takes customCoverUrl. A missing URL
        // leaves snapshotUri unset, and any other type is logged and ignored.
        switch (cover.getCoverType()) {
            case 0:
            case 2:
            case 3:
                if (cover.getCoverUrl() != null) {
                    uri = cover.getCoverUrl();
                } else {
                    return;
                }
                break;
            case 1:
                if (cover.getCustomCoverUrl() != null) {
                    uri = cover.getCustomCoverUrl();
                } else {
                    return;
                }
                break;
            default:
                Logger.w(TAG, "switch not match coverType: " + cover.getCoverType());
                return;
        }
        setSnapshotUri(Uri.parse(uri));
    }

    public String getCustomName() {
        return customName;
    }

    /**
     * Reads deviceInfo directly and calls isBinocular, which logs when productInfo is missing.
     */
    public synchronized String toDebugString() {
        return "iotId: " + deviceInfo.getIotId() +
                ", pk: " + deviceInfo.getProductKey() +
                ", dn: " + deviceInfo.getDeviceName() +
                ", nickName: " + deviceInfo.getNickName() +
                ", binocular: " + isBinocular() +
                ", sub: " + deviceInfo.isSubDevice();
    }

    /**
     * Copies the annotated fields from newInfo, then always takes its deviceInfo. That happens
     * even when newInfo's record is null, which autoAssignFrom alone would not do.
     */
    public synchronized void updateFrom(CameraInfo newInfo) {
        autoAssignFrom(newInfo);
        deviceInfo = newInfo.deviceInfo;
    }

    public void setDeviceInfo(AliDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public AliDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * A null parent clears the link; otherwise only a weak reference is kept.
     */
    public synchronized void setParent(CameraInfo parent) {
        if (parent == null) {
            parentRef = null;
        } else {
            parentRef = new WeakReference<>(parent);
        }
    }

    public synchronized CameraInfo getParent() {
        if (parentRef != null) {
            return parentRef.get();
        }
        return null;
    }

    /**
     * Storing a new bitmap clears snapshotReady, so getSnapshot returns null until
     * setSnapshotReady(true) marks the bitmap ready.
     */
    public synchronized void updateSnapshot(Bitmap snapshot) {
        this.snapshotReady = false;
        this.snapshot = snapshot;
    }

    public void setSubDevices(List<DeviceInfo2> subDevices) {
        this.subDevices = subDevices;
    }

    public synchronized void setDeviceMap(SparseArray<DeviceInfo2> deviceMap) {
        this.deviceMap = deviceMap;
    }

    public synchronized void setStateCache(StateCache stateCache) {
        this.stateCache = stateCache;
    }

    public synchronized void setIpcState(DeviceProperty ipcState) {
        this.ipcState = ipcState;
    }

    public synchronized void setProductInfo(DeviceProductInfo info) {
        productInfo = info;
    }

    public synchronized void setPlayer(Player player) {
        this.player = player;
    }

    public synchronized void setIotDevice(IotDevice iotDevice) {
        this.iotDevice = iotDevice;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public synchronized void setItems(List<Resolution> items) {
        this.items = items;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setRoomInfo(RoomInfo roomInfo) {
        this.roomInfo = roomInfo;
    }

    public void setChildCameras(SparseArray<CameraInfo> childCameras) {
        this.childCameras = childCameras;
    }

    public void setParentCamera(CameraInfo parent) {
        this.parentCamera = parent;
    }

    public void setDeviceState(SubDeviceInfo deviceState) {
        this.deviceState = deviceState;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setNvrSettings(DeviceProtocol nvrSettings) {
        this.nvrSettings = nvrSettings;
    }

    public void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
    }

    public synchronized void setPlaybackInfo(PlaybackInfo playbackInfo) {
        this.playbackInfo = playbackInfo;
    }

    public void setSnapshotReady(boolean snapshotReady) {
        this.snapshotReady = snapshotReady;
    }
}
