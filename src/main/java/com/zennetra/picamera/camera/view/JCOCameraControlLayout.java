/*
 * Builds a three-tab camera control panel (a grid of common feature toggles, pan-tilt-zoom
 * controls, and saved preset positions) from an inflated layout, and drives a CommonDevice through
 * asynchronous queries and setting commands. itemMap holds one PreviewHolder per CameraFeature.
 * initCommonActions turns the visible holders into EntryViews in a GridLayout, pairing each with a
 * ToggleBase delegation that also goes into delegationList. onClick dispatches by view id to a
 * per-feature handler; most handlers flip the view's selected state at once, then flip it back or
 * clear it when the response reports failure or no support. setDevice has to come first: while
 * device is null the command and query methods log and return, and setDevice also reapplies the
 * device's capacity to the grid and PTZ controls. The selected state of each feature view is the
 * only on/off record kept here, read back through isFeatureSelected.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.toggle.ToggleBase;
import com.zennetra.picamera.bean.CameraFeature;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.PreviewHolder;
import com.zennetra.picamera.camera.CameraDelegate;
import com.zennetra.picamera.camera.GridItemDecoration;
import com.zennetra.picamera.camera.callback.PlayOperationCallback;
import com.zennetra.picamera.camera.state.CalibrateDelegation;
import com.zennetra.picamera.camera.state.CruiseDelegation;
import com.zennetra.picamera.camera.state.EntryViewDelegation;
import com.zennetra.picamera.camera.state.FavoriteRockerState;
import com.zennetra.picamera.camera.state.ViewEnableState;
import com.zennetra.picamera.camera.state.ZoomDoublingState;
import com.zennetra.picamera.camera.state.ZoomState;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.friend.model.FriendInfo;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.zoom.ZoomDoublingControl;
import com.zennetra.picamera.iotdevice.xpt20.zoom.ZoomFocalControl;
import com.zennetra.picamera.nvr.PresetAdapter;
import com.zennetra.picamera.bean.response.detect.HumanDetectResponse;
import com.zennetra.picamera.alarm.ImageConfig;
import com.zennetra.picamera.alarm.RoiPointConfig;
import com.zennetra.picamera.config.sub.DetectEnableConfig;
import com.zennetra.picamera.config.sub.MovingTracker;
import com.zennetra.picamera.config.sub.NightFaceConfig;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingRequest;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.report.CallStateHelper;
import com.zennetra.picamera.utils.DialogUtils;
import com.zennetra.picamera.utils.FriendManager;
import com.zennetra.picamera.utils.PresetImageStore;
import com.zennetra.picamera.view.BezierTabLayout;
import com.zennetra.picamera.view.BezierTabView;
import com.zennetra.picamera.view.EntryView;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.view.ZoomButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for feature entries and for the edit, add-position and calibrate
 * views, as the tab listener for the three BezierTabViews, and as the navigation listener, whose
 * one method shows or hides the tab bar.
 */
public class JCOCameraControlLayout extends ConstraintLayout implements View.OnClickListener, BezierTabView.OnTabClickListener, BezierTabLayout.NavigationViewListener {
    private static final String TAG="JCOCameraControlPanel";

    /**
     * Holds the layout inflated into this view. Every findViewById in the init methods searches
     * it, so initViews must inflate before calling any of them.
     */
    private ViewGroup rootView = null;
    private View platformControlView = null;
    private ZoomButton zoomFocalButton = null;
    private ZoomButton zoomDoublingButton = null;
    private RockerView rockerView = null;
    private View ptzCalibrateView = null;
    private View addFavoritePositionView = null;
    private View commonSettingView = null;
    /**
     * GridLayout that receives the visible feature EntryViews. initCommonActions empties and
     * refills it each time it runs, so repeated calls rebuild the grid rather than append to it.
     */
    private GridLayout presetGrid = null;
    private View favoriteLocationView = null;
    private TextView editFavoritesView = null;
    private RecyclerView favoriteRecyclerView = null;
    private PresetAdapter presetAdapter = null;
    private View navigationView = null;
    private BezierTabView commonTab = null;
    private BezierTabView controlTab = null;
    private BezierTabView locationTab = null;
    /**
     * Collects every ToggleBase built here: one per feature holder, plus the zoom, rocker and
     * calibrate delegations. A holder's delegation is added only while its stream info is still
     * null, so rebuilding the grid adds no duplicates. getDelegationList hands this same list out.
     */
    private List<ToggleBase> delegationList = new ArrayList<>();
    private FavoriteRockerState ptzDelegation = null;
    private ZoomState zoomFocalDelegation = null;
    private ZoomDoublingState zoomDoublingDelegation = null;
    private ZoomFocalControl zoomFocalControl;
    private ZoomDoublingControl zoomDoublingControl;
    private CalibrateDelegation calibrateDelegation;
    /**
     * Keyed by each feature's view id and filled in enum declaration order. That same id becomes
     * the EntryView's id, which is how onClick, isFeatureSelected and setFeatureSelected find the
     * holder for a clicked or queried feature.
     */
    private Map<Integer, PreviewHolder> itemMap;

    /**
     * Set only through setDevice. Null until then, and each command or query method checks it
     * first and logs instead of sending.
     */
    private CommonDevice device = null;

    /**
     * Clears the calibrate view's selected state, which doubles as the busy flag for
     * onPtzCalibrateClick. It is posted 30 seconds after a successful start and removed in
     * setDevice.
     */
    private Runnable calibrateTimeoutTask = new Runnable() {
        @Override
        public void run() {
            ptzCalibrateView.setSelected(false);
        }
    };


    /**
     * Supplies the preview snapshot for new presets and the current voice mode for the talkback
     * entry. It may be null, and both users check for that.
     */
    private PlayOperationCallback playOperationCallback;

    /**
     * initItemMap must run before initViews because initCommonActions iterates itemMap to build
     * the grid. device is still null here, so the state refresh triggered during setup only logs.
     */
    public JCOCameraControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initItemMap(context);
        initViews();
    }

    /**
     * Queries the image config and marks WDR selected when the brightness level is above 128; for
     * example, 200 selects it and 128 clears it. A failed response leaves the current selection as
     * it is.
     */
    private void refreshWdrState() {
        if (device == null) {
            Logger.e(TAG, "refreshImageFlipAndWideDynamicUIState, device is null");
            return;
        }
        device.queryImageConfig(new ResponseCallback<ImageConfig>() {
            @Override
            public Class<?> getType() {
                return ImageConfig.class;
            }

            @Override
            public boolean isMainThread() {
                return true;
            }

            @Override
            public void onResponse(Response2<ImageConfig> response) {
                if (response.isSuccess()) {
                    ImageConfig data = response.getData();
                    // A successful response with null data is treated like a low level and clears
                    // the WDR selection.
                    if (data != null && data.getBrightLevel() > 128) {
                        setFeatureSelected(CameraFeature.WDR, true);
                    } else {
                        setFeatureSelected(CameraFeature.WDR, false);
                    }
                }
            }
        });
    }

    /**
     * Queries the tracker config and selects HUMAN_TRACK only when enable equals 1. Any other
     * value, or null data, clears it, while a failed response changes nothing.
     */
    private void refreshHumanTrackState() {
        if (device == null) {
            Logger.e(TAG, "refreshFaceStrengthenUIState, device is null");
            return;
        }
        device.queryTrackerConfig(new ResponseCallback<MovingTracker>() {
            @Override
            public Class<?> getType() {
                return MovingTracker.class;
            }

            @Override
            public boolean isMainThread() {
                return true;
            }

            @Override
            public void onResponse(Response2<MovingTracker> response) {
                if (response.isSuccess()) {
                    MovingTracker data = response.getData();
                    if (data != null && data.getEnable() == 1) {
                        setFeatureSelected(CameraFeature.HUMAN_TRACK, true);
                    } else {
                        setFeatureSelected(CameraFeature.HUMAN_TRACK, false);
                    }
                }
            }
        });
    }

    /**
     * Adds a preset at the camera's current position. It takes a snapshot, lists existing presets
     * to find a free id, stores the snapshot under that id, then issues the set command. addToList
     * decides whether the adapter also gets the new entry on success.
     */
    private void addPreset(boolean addToList) {
        CallStateHelper.logAddPreset(getContext());
        if (device == null) {
            Logger.w(TAG, "iot device is null");
            return;
        }

        Bitmap bitmap = null;
        // The snapshot is taken now, before the asynchronous list query, and is captured as image
        // for the callback. Without a callback, image stays null.
        if (playOperationCallback != null) {
            bitmap = playOperationCallback.getSnapshot();
        }

        final Bitmap image = bitmap;


        //先查询一下，获取空闲的预置位
        device.queryListAsync(new ResponseCallback<List<RoiPointConfig>>() {
            @Override
            public Class<?> getType() {
                return List.class;
            }

            @Override
            public boolean isMainThread() {
                return true;
            }

            @Override
            public void onResponse(Response2<List<RoiPointConfig>> response) {
                Logger.i(TAG, "response:" + response);
                if (response.isSuccess() && response.hasData()) {
                    List<RoiPointConfig> list = response.getData();
                    // Six presets is the cap; findFreePresetId searches the same range of 1 to 6.
                    // With six entries, the limit toast is shown and no id is chosen.
                    if (list.size() >= 6) {
                        ToastUtil.show(getResources().getString(R.string.favorite_number_limit));
                        return;
                    }
                    int freePresetId = findFreePresetId(list);

                    Logger.i(TAG, "presetId：" + freePresetId);
                    // The same device id and preset id are passed twice; deletePreset builds the
                    // file name the same way, so the saved image and its later deletion agree on
                    // the path.
                    final String path = PresetImageStore.getFileName(device.getDeviceId(), freePresetId, freePresetId);
                    // Saving the bitmap runs on a separate thread so file writing stays off the
                    // callback's thread. setPreset is sent without waiting for the save to finish.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            PresetImageStore.save(image, path);
                        }
                    }).start();

                    setPreset(device, freePresetId, addToList);
                } else {
                    // The raw response is checked for the unsupported marker so the user sees a
                    // no-support message rather than a generic failure.
                    if (SettingResponse.isUnsupportedResponse(response.getRaw())) {
                        ToastUtil.show(getContext().getString(R.string.setting_no_support_device));
                    } else {
                        ToastUtil.show(getContext().getString(R.string.setting_failed));
                    }
                }
            }

        });
    }

    /**
     * Stores visibility on the holder and passes the same flag to its delegation's setMuted. A
     * feature with no delegation yet only gets the visibility change, plus a debug log. The grid
     * itself changes only when initCommonActions runs next.
     */
    private void applyFeatureState(CameraFeature feature, boolean visible) {
        if (itemMap.get(feature.getViewId()) != null) {
            itemMap.get(feature.getViewId()).setVisible(visible);
            if (itemMap.get(feature.getViewId()).getStreamInfo() != null) {
                itemMap.get(feature.getViewId()).getStreamInfo().setMuted(visible);
            } else {
                Logger.d(TAG, feature.getLabel() + " Delegation is null");
            }
        }
    }



    /**
     * Order matters: initDelegations wraps the zoom buttons and calibrate view that
     * initPtzControls looks up, and the delegations built by initCommonActions must exist before
     * anything reads delegationList.
     */
    private void initViews() {
        rootView = (ViewGroup) ViewGroup.inflate(getContext(), R.layout.layout_jco_camera_control, this);
        initCommonActions();
        initPtzControls();
        initFavoriteLocation();
        initTabs();
        initDelegations();
    }

    /**
     * Selected state on the feature's view is the feature's on/off value. A feature whose view was
     * never created (because it was hidden when the grid was built) only gets a warning.
     */
    private void setFeatureSelected(CameraFeature feature, boolean selected) {
        if (itemMap.get(feature.getViewId()) != null && itemMap.get(feature.getViewId()).getView() != null) {
            itemMap.get(feature.getViewId()).getView().setSelected(selected);
        } else {
            Logger.w(TAG, "setEntryViewSelected error:" + selected);
        }
    }

    /**
     * Sends the preset command with the id both as index and as its decimal string, for example 3
     * and "3". Success needs both the transport and the SettingResponse to succeed; an unsupported
     * response gets its own toast.
     */
    private void setPreset(CommonDevice device, final int freePresetId, final boolean addToList) {
        device.setIndexedStringCommand(freePresetId, "" + freePresetId, new SettingCallback() {
            @Override
            public boolean isMainThread() {
                return true;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                if (response.isSuccess()) {
                    SettingResponse settingResponse = response.getData();
                    if (settingResponse != null && settingResponse.isSuccess()) {
                        ToastUtil.show(getResources().getString(R.string.location_collect_success));
                        // Only the add action from the preset list passes true, so the new entry
                        // appears without a reload. The control-tab add button passes false and
                        // leaves the list for the next refreshPresetLocation.
                        if (addToList) {
                            RoiPointConfig configInfo = new RoiPointConfig();
                            configInfo.setPointId(freePresetId);
                            configInfo.setEnable(1);
                            presetAdapter.add(configInfo);
                        }
                    } else {
                        String msg = null;
                        if (settingResponse != null && settingResponse.isUnsupported()) {
                            msg = getContext().getString(R.string.setting_no_support_device);
                        } else {
                            msg = getResources().getString(R.string.set_preset_failed);
                        }
                        ToastUtil.show(msg);
                    }
                } else {
                    ToastUtil.show(getResources().getString(R.string.set_preset_failed));
                }

            }
        });
    }

    /**
     * Swaps panels and refreshes the device-backed settings only when the common panel was not
     * already showing, so a repeated tap sends no queries. Tab selection is updated either way.
     */
    private void showCommonTab() {
        if (commonSettingView.getVisibility() != VISIBLE) {
            platformControlView.setVisibility(INVISIBLE);
            favoriteLocationView.setVisibility(INVISIBLE);
            commonSettingView.setVisibility(VISIBLE);
            refreshCommonSettingState();
        }
        commonTab.setSelected(true);
        locationTab.setSelected(false);
        controlTab.setSelected(false);
    }

    /**
     * Asks for confirmation before deleting. Only the right-hand button deletes; the deletion is
     * logged right after the request is sent, not after it succeeds.
     */
    private void showDeletePresetDialog(final RoiPointConfig jcpPreset) {
        Logger.i(TAG, "showDeleteDialog, jcpPreset:" + jcpPreset.getPointId());
        CenterDialog dialog = new CenterDialog();
        dialog.setHintText(getResources().getString(R.string.make_sure_to_delete_preset)).
                setLeftText(getResources().getString(R.string.cancel), false).
                setRightText(getResources().getString(R.string.delete), true).
                setListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        deletePreset(jcpPreset);

                        CallStateHelper.logDeletePreset(getContext());
                    }
                });
        // The cast requires this view's context to be a FragmentActivity, because the dialog is
        // shown through its support fragment manager.
        DialogUtils.show(((FragmentActivity) getContext()).getSupportFragmentManager(), dialog, "preset_delete");
    }

    /**
     * Called only after a successful preset list response, undoing the INVISIBLE state that
     * refreshPresetLocation sets while loading.
     */
    private void showFavoriteList() {
        editFavoritesView.setVisibility(VISIBLE);
        favoriteRecyclerView.setVisibility(VISIBLE);
    }

    /**
     * On an actual switch to the location panel, edit mode is reset and the preset list reloaded.
     * refreshPresetLocation returns early unless this panel is visible, so visibility must change
     * first.
     */
    private void showLocationTab() {
        CallStateHelper.logLocationTabClick(getContext());
        if (favoriteLocationView.getVisibility() != VISIBLE) {
            platformControlView.setVisibility(INVISIBLE);
            commonSettingView.setVisibility(INVISIBLE);
            favoriteLocationView.setVisibility(VISIBLE);
            setFavoriteAdapterEditable(false);
            refreshPresetLocation();
        }
        locationTab.setSelected(true);
        controlTab.setSelected(false);
        commonTab.setSelected(false);
    }

    /**
     * The control panel needs no device query when shown, so switching only changes visibility and
     * tab selection.
     */
    private void showControlTab() {
        if (platformControlView.getVisibility() != VISIBLE) {
            favoriteLocationView.setVisibility(INVISIBLE);
            commonSettingView.setVisibility(INVISIBLE);
            platformControlView.setVisibility(VISIBLE);
        }
        commonTab.setSelected(false);
        locationTab.setSelected(false);
        controlTab.setSelected(true);

    }

    /**
     * Updates an entry's icon and title only when its view exists and is an EntryView; otherwise
     * nothing happens.
     */
    private void setEntryViewIconAndTitle(CameraFeature feature, int titleResId, int iconResId) {
        View itemView = itemMap.get(feature.getViewId()).getView();
        if (itemView != null && itemView instanceof EntryView) {
            EntryView entryView = (EntryView) itemView;
            entryView.setIcon(iconResId);
            entryView.setTitle(titleResId);
        }
    }

    /**
     * Re-queries the tracker after a successful set and compares the reported enable value with
     * the requested one. If they match it shows the on or off toast; otherwise it flips
     * HUMAN_TRACK back, undoing the optimistic toggle from onHumanTrackClick.
     */
    private void checkTrackerResult(final int setTrackValue) {
        if (device == null) {
            Logger.e(TAG, "refreshFaceStrengthenUIState, device is null");
            return;
        }

        Logger.d(TAG, "checkSetTrackerResult, target:" + setTrackValue);
        device.queryTrackerConfig(new ResponseCallback<MovingTracker>() {
            @Override
            public Class<?> getType() {
                return MovingTracker.class;
            }

            @Override
            public boolean isMainThread() {
                return true;
            }

            @Override
            public void onResponse(Response2<MovingTracker> response) {
                if (response.isSuccess()) {
                    MovingTracker data = response.getData();
                    if (data != null && data.getEnable() == setTrackValue) {
                        String msg = getResources().getString(
                                setTrackValue == 1 ? R.string.people_track_on : R.string.people_track_off);
                        ToastUtil.show(msg);
                    } else {
                        // A failed query response does not reach this branch, so the optimistic
                        // selection is kept in that case.
                        setFeatureSelected(CameraFeature.HUMAN_TRACK, !isFeatureSelected(CameraFeature.HUMAN_TRACK));
                        String msg = getResources().getString(R.string.setting_failed);
                        ToastUtil.show(msg);
                    }
                }
            }
        });
    }

    /**
     * Builds a fresh EntryView for a holder. The holder's device name becomes the title,
     * getDeviceWidth the icon and getDeviceHeight the view id, which is the value onClick compares
     * with feature view ids.
     */
    private EntryView createEntryView(PreviewHolder entry) {
        EntryView item = (EntryView) LayoutInflater.from(getContext()).inflate(R.layout.item_common_action, null);
        item.setTitle(entry.getDeviceName());
        item.setIcon(entry.getDeviceWidth());
        item.setId(entry.getDeviceHeight());
        return item;
    }

    /**
     * Sends setTiltSpeed with the preset's point id and, only when both the response and its data
     * report success, removes the stored image and the adapter entry. Every other outcome,
     * including missing data, ends in the delete-failed toast.
     */
    private void deletePreset(final RoiPointConfig jcpPreset) {
        if (device == null) {
            Logger.e(TAG, "deletePreset, device is null");
            return;
        }
        device.setTiltSpeed(jcpPreset.getPointId(), new SettingCallback() {
            @Override
            public boolean isMainThread() {
                return true;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                if (response.isSuccess() && response.hasData()) {
                    SettingResponse info = response.getData();
                    if (info.isSuccess()) {
                        // Rebuilds the file name from the device id and point id exactly as
                        // addPreset did, so the image saved for that id is the one deleted.
                        PresetImageStore.delete(PresetImageStore.getFileName(device.getDeviceId(), jcpPreset.getPointId(), jcpPreset.getPointId()));
                        presetAdapter.remove(jcpPreset);
                        ToastUtil.show(getResources().getString(
                                R.string.delete_success));
                        // When one item remains after removal, edit mode is switched off and the
                        // button text goes back to the edit label.
                        if (presetAdapter.getItemCount() == 1) {
                            setFavoriteAdapterEditable(false);
                        }
                        return;
                    }
                }
                String msg = getResources().getString(R.string.delete_failed);
                ToastUtil.show(msg);
            }
        });
    }

    /**
     * Returns the lowest id from 1 to 6 that no listed preset uses. For ids {1, 2, 4} the loop
     * finds 1 and 2 taken and returns 3. A null or empty list returns 1 directly.
     */
    private int findFreePresetId(List<RoiPointConfig> list) {
        if (list == null || list.isEmpty()) {
            int minPresetId = 1;
            Logger.d(TAG, "preset list is empty, return the min presetId：" + minPresetId);
            return minPresetId;
        }
        for (int k = 1; k <= 6; k++) {
            boolean exist = false;
            for (RoiPointConfig rpc : list) {
                if (rpc.getPointId() == k) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                Logger.i(TAG, "return:" + k);
                return k;
            }
        }

        // Reached only when ids 1 through 6 are all present; addPreset's size check normally stops
        // before this point.
        return 1;
    }

    /**
     * A single-channel camera always has PTZ control. Otherwise the friend record of the parent
     * camera decides when there is a parent, falling back to the device's own friend record. A
     * null device or a missing friend record yields false.
     */
    private boolean hasPtzControlPrivilege() {
        if (device!= null) {
            CameraInfo cameraInfo = App.getInstance().getSessionHolder().getCameraById(device.getDeviceId());
            if (cameraInfo.isSingleChannel()) {
                return true;
            } else {
                CameraInfo parentCamera = cameraInfo.getParent();
                if (parentCamera != null) {
                    Logger.d(TAG, "hasPtzControlPrivilege(), get parent privilege");
                    FriendInfo friendInfo = FriendManager.getInstance().getFriendInfo(parentCamera.getIotId());
                    return  friendInfo != null && friendInfo.hasPtzPrivilege();
                } else {
                    FriendInfo friendInfo = FriendManager.getInstance().getFriendInfo(device.getDeviceId());
                    if (friendInfo != null) {
                        return  friendInfo.hasPtzPrivilege();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Both conditions are needed: the device's capacity must report a PTZ type, and the user must
     * hold PTZ privilege. A null capacity counts as no capacity.
     */
    private boolean hasPtzPrivilegeAndCapacity() {
        if (getCapacity() != null && getCapacity().hasPtzType()) {
            if (hasPtzControlPrivilege()) {
                return true;
            } else {
                Logger.e(TAG, "hasPtzPrivilegeAndCapacity, has not ptz privilege");
                return false;
            }
        } else {
            Logger.e(TAG, "hasPtzPrivilegeAndCapacity, has not ptz capacity");
            return false;
        }
    }

    /**
     * The control tab starts selected, matching the panel the layout shows first. All three tabs
     * report back to onTabClick.
     */
    private void initTabs() {
        navigationView = rootView.findViewById(R.id.layout_camera_navigation);
        commonTab = rootView.findViewById(R.id.view_camera_detail_tab_common);
        controlTab = rootView.findViewById(R.id.view_camera_detail_tab_control);
        locationTab = rootView.findViewById(R.id.view_camera_detail_tab_location);

        commonTab.setSelected(false);
        controlTab.setSelected(true);
        locationTab.setSelected(false);

        controlTab.setOnTabClickListener(this);
        locationTab.setOnTabClickListener(this);
        commonTab.setOnTabClickListener(this);
    }

    /**
     * LinkedHashMap keeps enum order, so the grid lists features in CameraFeature declaration
     * order. TALKBACK_HANDOFF, MANUAL_ALARM, UNATTENDED and CRUISE are built with the two-argument
     * constructor and false; every other feature uses the one-argument form.
     */
    private void initItemMap(Context context) {
        itemMap = new LinkedHashMap<>();

        for (CameraFeature feature:  CameraFeature.values()) {
            if(feature == CameraFeature.TALKBACK_HANDOFF || feature == CameraFeature.MANUAL_ALARM ||
                    feature == CameraFeature.UNATTENDED || feature == CameraFeature.CRUISE) {
                itemMap.put(feature.getViewId(), new PreviewHolder(feature, false));
            } else {
                itemMap.put(feature.getViewId(), new PreviewHolder(feature));
            }
        }

    }

    /**
     * Rebuilds the feature grid from itemMap. It attaches a delegation to each holder lacking one,
     * skips holders that are not visible, creates and wires missing views, and places each visible
     * view at the next grid cell. Called during setup and again from initCapacityUI after
     * visibilities change.
     */
    private void initCommonActions() {
        Logger.d(TAG, "initCommonActionUI");
        commonSettingView = rootView.findViewById(R.id.layout_common_setting);
        presetGrid = rootView.findViewById(R.id.layout_grid);
        presetGrid.removeAllViews();


        int visibleItemPosition = 0;
        EntryViewDelegation entryViewDelegation = null;
        for (Map.Entry<Integer, PreviewHolder> entry: itemMap.entrySet()) {
            PreviewHolder entity = entry.getValue();

            // The delegation type follows the feature: TALKBACK_HANDOFF gets a ViewEnableState,
            // CRUISE a CruiseDelegation (which getCruiseViewStateDelegation casts to), and all
            // others a plain EntryViewDelegation. The view may still be null here; bindView below
            // attaches it later.
            if (entity.getStreamInfo() == null) {
                if(entity.getDeviceHeight() == CameraFeature.TALKBACK_HANDOFF.getViewId()) {
                    entryViewDelegation = new ViewEnableState(entity.getView());
                } else if(entity.getDeviceHeight() == CameraFeature.CRUISE.getViewId()) {
                    entryViewDelegation = new CruiseDelegation(entity.getView());
                } else {
                    entryViewDelegation = new EntryViewDelegation(entity.getView());
                }
                entity.setStreamInfo(entryViewDelegation);
                delegationList.add(entryViewDelegation);
            }

            // Hidden features still get a delegation above but take no grid cell, so
            // visibleItemPosition counts only shown entries and leaves no gaps.
            if (!entity.isVisible()) {
                Logger.d(TAG, entity.getDeviceName() + " has not capacity");
                continue;
            }

            // Views are created once and reused on later rebuilds, keeping their selected state
            // and click listener.
            if (entity.getView() == null) {
                EntryView view = createEntryView(entity);
                view.setOnClickListener(this);
                entity.setView(view);
            }
            // Rebinds on every pass, so a view created just above is linked to the delegation that
            // was made while the view was still null.
            entity.getStreamInfo().bindView(entity.getView());

            // rows start at 1; every row after the first gets a top margin
            GridLayout.Spec rowSpec = GridLayout.spec(visibleItemPosition / presetGrid.getColumnCount() + 1, 1);
            // With a 4-column grid, position 5 lands in row 5/4+1 = 2 and column 5%4 = 1. The 1.0f
            // weight spreads the columns evenly across the width.
            GridLayout.Spec columnSpec = GridLayout.spec(visibleItemPosition % presetGrid.getColumnCount(), 1, 1.0f);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
            if (visibleItemPosition / presetGrid.getColumnCount() + 1 > 1) {
                params.topMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_90);
            }
            // The view was removed from the grid by removeAllViews at the top, so adding it again
            // with new params does not leave it attached twice.
            presetGrid.addView(entity.getView(), params);
            visibleItemPosition++;
        }
        // Refreshes feature states only if the common panel is visible; during construction device
        // is null, so the queries just log.
        refreshCommonSettingState();
    }




    /**
     * Wires the preset list. The adapter's actions route delete through a confirmation dialog, add
     * to addPreset with list insertion, and move to moveToPreset.
     */
    private void initFavoriteLocation() {
        favoriteLocationView = rootView.findViewById(R.id.layout_favorite_location);
        editFavoritesView = rootView.findViewById(R.id.view_edit_favorites);
        favoriteRecyclerView = rootView.findViewById(R.id.view_favorite_location_list);
        editFavoritesView.setOnClickListener(this);
        // Presets appear two per row; GridItemDecoration adds the spacing from the two dimension
        // resources.
        favoriteRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        presetAdapter = new PresetAdapter();
        presetAdapter.setItemActionListener(new PresetAdapter.ItemActionListener() {
            @Override
            public void onDelete(View view, RoiPointConfig configInfo) {
                showDeletePresetDialog(configInfo);
            }

            @Override
            public void onAdd(View view, RoiPointConfig configInfo) {
                // Passes true so a successfully saved preset is appended to this adapter
                // immediately.
                addPreset(true);
            }

            @Override
            public void onMove(View view, RoiPointConfig configInfo) {
                moveToPreset(configInfo);

                CallStateHelper.logMoveToPreset(getContext());
            }
        });
        favoriteRecyclerView.setAdapter(presetAdapter);
        favoriteRecyclerView.addItemDecoration(new GridItemDecoration(
                getResources().getDimensionPixelOffset(R.dimen.lazydimen_7),
                getResources().getDimensionPixelOffset(R.dimen.lazydimen_13)
        ));
    }

    /**
     * Only the calibrate and add-favorite views are routed to onClick. The zoom buttons report to
     * their own control objects, which get the device in setDevice.
     */
    private void initPtzControls() {
        platformControlView = rootView.findViewById(R.id.layout_platform_control);
        rockerView = rootView.findViewById(R.id.view_rocker);
        ptzCalibrateView = rootView.findViewById(R.id.view_ptz_calibrate);
        addFavoritePositionView = rootView.findViewById(R.id.view_add_favorite_position);
        zoomFocalButton = rootView.findViewById(R.id.view_zoom_focal);
        zoomDoublingButton = rootView.findViewById(R.id.view_zoom_doubling);
        ptzCalibrateView.setOnClickListener(this);
        addFavoritePositionView.setOnClickListener(this);


        zoomFocalControl = new ZoomFocalControl();
        zoomFocalButton.setOnZoomClickListener(zoomFocalControl);

        zoomDoublingControl = new ZoomDoublingControl();
        zoomDoublingButton.setOnZoomClickListener(zoomDoublingControl);

    }

    /**
     * Looks up the session's CameraInfo for the current device and casts its IoT device to
     * CommonDeviceCapacity. It returns null when there is no device or no camera entry, and
     * callers treat null as no capacity.
     */
    private CommonDeviceCapacity getCapacity() {
        if (device == null) {
            Logger.w(TAG, "getCapacity, device is null");
            return null;
        } else {
            CameraInfo cameraInfo = App.getInstance().getSessionHolder().getCameraById(device.getDeviceId());
            if (cameraInfo != null) {
                return (CommonDeviceCapacity) cameraInfo.getIotDevice();
            } else {
                Logger.w(TAG, "getCapacity, cameraInfo is null");
                return null;
            }
        }
    }

    /**
     * Relies on initCommonActions having given the CRUISE holder a CruiseDelegation; calling this
     * before the grid is first built would find no delegation.
     */
    private CruiseDelegation getCruiseViewStateDelegation() {
        return (CruiseDelegation)itemMap.get(CameraFeature.CRUISE.getViewId()).getStreamInfo();
    }


    /**
     * These four delegations wrap the PTZ views found in initPtzControls and are kept as fields,
     * because capacity and privilege changes target them directly, not through the list.
     */
    private void initDelegations() {
        zoomFocalDelegation = new ZoomState(zoomFocalButton);
        delegationList.add(zoomFocalDelegation);
        zoomDoublingDelegation = new ZoomDoublingState(zoomDoublingButton);
        delegationList.add(zoomDoublingDelegation);
        ptzDelegation = new FavoriteRockerState(rootView);
        delegationList.add(ptzDelegation);
        calibrateDelegation = new CalibrateDelegation(ptzCalibrateView);
        delegationList.add(calibrateDelegation);
    }

    private boolean isCommonSettingVisible() {
        return commonSettingView.getVisibility() == VISIBLE;
    }

    /**
     * Sends setPanSpeed with the preset's point id. The response is ignored, so neither success
     * nor failure is shown to the user.
     */
    private void moveToPreset(final RoiPointConfig preset) {
        if (device == null) {
            Logger.e(TAG, "moveToPreset, device is null");
            return;
        }
        device.setPanSpeed(preset.getPointId(), new SettingCallback() {
            @Override
            public boolean isMainThread() {
                return true;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
            }
        });
    }

    /**
     * Unlike the image toggles, detection toggles do not change the selection before sending. The
     * target is the inverse of the current selection, and DetectSettingCallback refreshes the real
     * state after success.
     */
    private void onAreaDetectClick() {
        if (device == null) {
            Logger.e(TAG, "onAreaDetectClick, device is null");
            return;
        }
        boolean enable = !isFeatureSelected(CameraFeature.AREA_DETECT);
        SettingRequest settingRequest = new SettingRequest();
        settingRequest.put("enable", enable ? 1 : 0);
        // The callback receives the same inverted value sent in the request, so its toast names
        // the state that was asked for.
        device.setRectDetectConfig(settingRequest, new DetectSettingCallback(DetectSettingCallback.AREA_DETECT, !isFeatureSelected(CameraFeature.AREA_DETECT)));
    }

    private void onCrossBorderDetectClick() {
        if (device == null) {
            Logger.e(TAG, "onCrossBorderDetectClick, device is null");
            return;
        }
        boolean enable = !isFeatureSelected(CameraFeature.CROSS_DETECT);
        SettingRequest settingRequest = new SettingRequest();
        settingRequest.put("enable", enable ? 1 : 0);
        device.setLineDetectConfig(settingRequest, new DetectSettingCallback(DetectSettingCallback.CROSS_DETECT, !isFeatureSelected(CameraFeature.CROSS_DETECT)));

    }

    /**
     * Marks the entry at once and sends screenenable as 1 or 0. On success the toast reads the new
     * selection. On an unsupported result or the 6300 code the mark is cleared; on other failures
     * it is flipped back.
     */
    private void onFaceMarkClick() {
        CallStateHelper.logFaceMarkClick(getContext());
        if (device == null) {
            Logger.e(TAG, "onFaceMarkClick, device is null");
            return;
        }
        boolean enable = !isFeatureSelected(CameraFeature.MARK_HUMAN);
        SettingRequest settingRequest = new SettingRequest();
        settingRequest.put("screenenable", enable ? 1 : 0);
        // Toggling before the request lets the success branch read the new state from the view;
        // the failure branches must undo exactly this flip.
        setFeatureSelected(CameraFeature.MARK_HUMAN, !isFeatureSelected(CameraFeature.MARK_HUMAN));

        device.setHumanDetectConfig(settingRequest, new SettingCallback() {
            @Override
            public boolean isMainThread() {
                return true;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                String msg = null;
                if (response.isSuccess()) {
                    SettingResponse settingResponse = response.getData();
                    if (settingResponse.isSuccess()) {
                        // The selection read here is the one set before sending, unless a refresh
                        // query updated it meanwhile.
                        if (isFeatureSelected(CameraFeature.MARK_HUMAN)) {
                            msg = getResources().getString(
                                    R.string.mark_face_on);
                        } else {
                            msg = getResources().getString(
                                    R.string.mark_face_off);
                        }
                        ToastUtil.show(msg);
                    } else {
                        if (settingResponse.isUnsupported()) {
                            msg = getContext().getString(R.string.setting_no_support_device);
                            ToastUtil.show(msg);
                            setFeatureSelected(CameraFeature.MARK_HUMAN, false);
                        } else {
                            msg = getContext().getString(R.string.setting_failed);
                            ToastUtil.show(msg);
                            setFeatureSelected(
                                    CameraFeature.MARK_HUMAN, !isFeatureSelected(CameraFeature.MARK_HUMAN));
                        }
                    }
                } else {
                    if (response.getCode() == 6300) {
                        msg = getContext().getString(R.string.setting_no_support_device);
                        ToastUtil.show(msg);
                        setFeatureSelected(CameraFeature.MARK_HUMAN, false);
                    } else {
                        msg = getResources().getString(R.string.setting_failed);
                        ToastUtil.show(msg);
                        setFeatureSelected(
                                CameraFeature.MARK_HUMAN, !isFeatureSelected(CameraFeature.MARK_HUMAN));
                    }
                }
            }
        });
    }

    /**
     * Sends night face mode 3 to turn enhancement on and 0 to turn it off; refreshFaceEnhanceState
     * counts any mode above zero as on. The entry is toggled first and corrected on failure, as in
     * onFaceMarkClick.
     */
    private void onFaceStrengthenClick() {
        if (device == null) {
            Logger.e(TAG, "onFaceStrengthenClick, device is null");
            return;
        }
        // Selected means currently on, so the request goes to 0; otherwise it goes to 3.
        int value = 3;
        if (isFeatureSelected(CameraFeature.FACE_ENHANCE))
            value = 0;
        setFeatureSelected(CameraFeature.FACE_ENHANCE, !isFeatureSelected(CameraFeature.FACE_ENHANCE));
        device.setNightFaceMode(value, new SettingCallback() {
            @Override
            public boolean isMainThread() {
                return true;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                String msg = null;
                if (response.isSuccess()) {
                    SettingResponse settingResponse = response.getData();
                    if (settingResponse.isSuccess()) {
                        if (isFeatureSelected(CameraFeature.FACE_ENHANCE)) {
                            msg = getResources().getString(
                                    R.string.face_strengthen_on);
                        } else {
                            msg = getResources().getString(
                                    R.string.face_strengthen_off);
                        }
                        ToastUtil.show(msg);
                    } else {
                        if (settingResponse.isUnsupported()) {
                            msg = getContext().getString(R.string.setting_no_support_device);
                            ToastUtil.show(msg);
                            setFeatureSelected(CameraFeature.FACE_ENHANCE, false);
                        } else {
                            msg = getResources().getString(R.string.setting_failed);
                            ToastUtil.show(msg);
                            setFeatureSelected(
                                    CameraFeature.FACE_ENHANCE, !isFeatureSelected(CameraFeature.FACE_ENHANCE));
                        }
                    }
                } else {
                    if (response.getCode() == 6300) {
                        msg = getContext().getString(R.string.setting_no_support_device);
                        ToastUtil.show(msg);
                        setFeatureSelected(CameraFeature.FACE_ENHANCE, false);
                    } else {
                        msg = getResources().getString(R.string.setting_failed);
                        ToastUtil.show(msg);
                        setFeatureSelected(
                                CameraFeature.FACE_ENHANCE, !isFeatureSelected(CameraFeature.FACE_ENHANCE));
                    }
                }
            }
        });
    }

    /**
     * Turns human-shape detection on or off through the human detect config with the enable key.
     * onFaceMarkClick uses the same device call with the screenenable key.
     */
    private void onHumanShapeClick() {
        CallStateHelper.logHumanShapeClick(getContext());
        if (device == null) {
            Logger.e(TAG, "onHumanShapeClick, device is null");
            return;
        }
        boolean enable = !isFeatureSelected(CameraFeature.HUMAN_DETECT);
        SettingRequest settingRequest = new SettingRequest();
        settingRequest.put("enable", enable ? 1 : 0);
        device.setHumanDetectConfig(settingRequest, new DetectSettingCallback(DetectSettingCallback.HUMAN_DETECT, !isFeatureSelected(CameraFeature.HUMAN_DETECT)));
    }

    /**
     * Same flow as the other detection toggles, using the motion detect config and the
     * MOTION_DETECT toast type.
     */
    private void onMotionDetectClick() {
        if (device == null) {
            Logger.e(TAG, "onMotionDetectClick, device is null");
            return;
        }
        boolean enable = !isFeatureSelected(CameraFeature.MOTION_DETECT);
        SettingRequest settingRequest = new SettingRequest();
        settingRequest.put("enable", enable ? 1 : 0);
        device.setMotionDetectConfig(settingRequest, new DetectSettingCallback(DetectSettingCallback.MOTION_DETECT, !isFeatureSelected(CameraFeature.MOTION_DETECT)));
    }



    /**
     * The edit button's label shows the action a tap will take: cancel while editing, edit
     * otherwise. Does nothing before the adapter exists.
     */
    private void setFavoriteAdapterEditable(boolean editable) {
        if (presetAdapter != null) {
            presetAdapter.setEditable(editable);
            if (editable) {
                editFavoritesView.setText(R.string.cancel);
            } else {
                editFavoritesView.setText(R.string.edit);
            }
        }
    }

    /**
     * The calibrate view's selected state marks a calibration in progress, so repeated taps are
     * ignored until the timeout task or a failure clears it.
     */
    private void onPtzCalibrateClick() {
        if (ptzCalibrateView.isSelected()) {
            Logger.i(TAG, "onPtzCalibrateClick, on ptz calibrating");
            return;
        }

        if (device == null) {
            Logger.e(TAG, "onPtzCalibrateClick, device is null");
            return;
        }
        // Selected before sending so a second tap during the request is already blocked.
        ptzCalibrateView.setSelected(true);

        device.startAutoFollow(new SettingCallback() {
            @Override
            public Class<?> getType() {
                return SettingResponse.class;
            }

            @Override
            public boolean isMainThread() {
                return true;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {

                String msg = null;
                if (response.isSuccess()) {
                    SettingResponse settingResponse = response.getData();
                    if (settingResponse.isSuccess()) {
                        // After a successful start the busy state stays for 30 seconds (30 * 1000
                        // ms), then calibrateTimeoutTask clears it; no toast is shown on success.
                        postDelayed(calibrateTimeoutTask, 30 * 1000);
                        return;
                    } else if (!settingResponse.isUnsupported()) {
                        msg = getContext().getString(R.string.setting_failed);
                    } else {
                        msg = getContext().getString(R.string.setting_no_support_device);
                    }
                } else {
                    if (response.getCode() != 6300) {
                        msg = getResources().getString(R.string.setting_failed);

                    } else {
                        msg = getContext().getString(R.string.setting_no_support_device);
                    }
                }
                ToastUtil.show(msg);
                // Every failure path reaches here, shows its message and releases the busy state
                // at once instead of waiting for the timeout.
                ptzCalibrateView.setSelected(false);
            }
        });
    }

    /**
     * Only relabels the talkback entry from the current voice mode: mode 0 shows the
     * switch-to-phone-call text and icon, and any other mode the switch-to-talkback ones. The mode
     * itself is not changed here.
     */
    private void onIntercomModeChangeClick() {
        CallStateHelper.logIntercomModeChange(getContext());
        int resourceId = 0;
        int iconResId = 0;
        if (playOperationCallback != null) {
            if (playOperationCallback.getVoiceMode() == 0) {
                resourceId = R.string.switch_to_phone_call;
                iconResId = R.drawable.camera_icon_switch_to_phonecall_selector;
            } else {
                resourceId = R.string.switch_to_talkback;
                iconResId = R.drawable.camera_icon_switch_to_talkback_selector;
            }
            setEntryViewIconAndTitle(CameraFeature.TALKBACK_HANDOFF, resourceId, iconResId);
        } else {
            Logger.w(TAG, "intercomModeChangeListener is null");
        }
    }

    /**
     * Flips WDR at once and sends setStrengthEnabled with the new value. Success toasts from the
     * selection; an unsupported result or the 6300 code clears it; other failures flip it back.
     */
    private void onWideDynamicClick() {
        if (device == null) {
            Logger.e(TAG, "onWideDynamicClick, device is null");
            return;
        }
        boolean enable = !isFeatureSelected(CameraFeature.WDR);
        // Set before the request so the success branch reports the new state and the failure
        // branches can invert it.
        setFeatureSelected(CameraFeature.WDR, enable);

        device.setStrengthEnabled(enable, new SettingCallback() {
            @Override
            public boolean isMainThread() {
                return true;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                String msg = null;
                if (response.isSuccess()) {
                    SettingResponse settingResponse = response.getData();
                    if (settingResponse.isSuccess()) {
                        if (isFeatureSelected(CameraFeature.WDR)) {
                            msg = getResources().getString(
                                    R.string.black_lighting_on);
                        } else {
                            msg = getResources().getString(
                                    R.string.black_lighting_off);
                        }
                        ToastUtil.show(msg);
                    } else {
                        if (settingResponse.isUnsupported()) {
                            msg = getContext().getString(R.string.setting_no_support_device);
                            ToastUtil.show(msg);
                            setFeatureSelected(CameraFeature.WDR, false);
                        } else {
                            msg = getResources().getString(R.string.setting_failed);
                            ToastUtil.show(msg);
                            setFeatureSelected(
                                    CameraFeature.WDR, !isFeatureSelected(CameraFeature.WDR));
                        }
                    }
                } else {
                    if (response.getCode() == 6300) {
                        msg = getContext().getString(R.string.setting_no_support_device);
                        ToastUtil.show(msg);
                        setFeatureSelected(CameraFeature.WDR, false);
                    } else {
                        msg = getResources().getString(R.string.setting_failed);
                        ToastUtil.show(msg);
                        setFeatureSelected(
                                CameraFeature.WDR, !isFeatureSelected(CameraFeature.WDR));
                    }
                }
            }
        });
    }

    /**
     * One query sets four detection entries, each selected only when its enable field is exactly
     * 1. Null data clears all four, and a failed response leaves them as they are.
     */
    private void refreshDetectState() {
        CommonDevice iotDevice = device;
        if (iotDevice == null) {
            Logger.e(TAG, "refreshDetectUIState, device is null");
            return;
        }
        iotDevice.queryDetectEnableConfig(new ResponseCallback<DetectEnableConfig>() {
            @Override
            public Class<?> getType() {
                return DetectEnableConfig.class;
            }

            @Override
            public boolean isMainThread() {
                return true;
            }

            @Override
            public void onResponse(Response2<DetectEnableConfig> response) {
                if (response.isSuccess()) {
                    DetectEnableConfig data = response.getData();
                    if (data != null) {
                        setFeatureSelected(CameraFeature.HUMAN_DETECT, data.getHumanDetectEnable() == 1);
                        setFeatureSelected(CameraFeature.MOTION_DETECT, data.getMotionDetectEnable() == 1);
                        setFeatureSelected(CameraFeature.AREA_DETECT, data.getAreaDetectEnable() == 1);
                        setFeatureSelected(CameraFeature.CROSS_DETECT, data.getCrossBorderEnable() == 1);
                    } else {
                        setFeatureSelected(CameraFeature.HUMAN_DETECT, false);
                        setFeatureSelected(CameraFeature.MOTION_DETECT, false);
                        setFeatureSelected(CameraFeature.AREA_DETECT, false);
                        setFeatureSelected(CameraFeature.CROSS_DETECT, false);
                    }
                }
            }
        });
    }

    /**
     * Reads the human detect details and selects MARK_HUMAN only when screen enable is 1; this is
     * the field onFaceMarkClick writes.
     */
    private void refreshFaceMarkState() {
        CommonDevice iotDevice = device;
        if (iotDevice == null) {
            Logger.e(TAG, "refreshFaceMarkUIState, device is null");
            return;
        }
        iotDevice.queryDetailAsync(new ResponseCallback<HumanDetectResponse>() {
            @Override
            public Class<?> getType() {
                return HumanDetectResponse.class;
            }

            @Override
            public boolean isMainThread() {
                return true;
            }

            @Override
            public void onResponse(Response2<HumanDetectResponse> response) {
                if (response.isSuccess()) {
                    HumanDetectResponse data = response.getData();
                    if (data != null && data.getScreenEnable() == 1) {
                        setFeatureSelected(CameraFeature.MARK_HUMAN, true);
                    } else {
                        setFeatureSelected(CameraFeature.MARK_HUMAN, false);
                    }
                }
            }
        });
    }

    /**
     * Selects FACE_ENHANCE for any night face mode above zero, matching the 3 or 0 that
     * onFaceStrengthenClick sends.
     */
    private void refreshFaceEnhanceState() {
        CommonDevice iotDevice = device;
        if (iotDevice == null) {
            Logger.e(TAG, "refreshFaceStrengthenUIState, device is null");
            return;
        }
        iotDevice.queryNightFaceConfig(new ResponseCallback<NightFaceConfig>() {
            @Override
            public Class<?> getType() {
                return NightFaceConfig.class;
            }

            @Override
            public boolean isMainThread() {
                return true;
            }

            @Override
            public void onResponse(Response2<NightFaceConfig> response) {
                if (response.isSuccess()) {
                    NightFaceConfig data = response.getData();
                    // Null data is treated as mode 0 and clears the entry.
                    if (data != null && data.getNightFaceMode() > 0) {
                        setFeatureSelected(CameraFeature.FACE_ENHANCE, true);
                    } else {
                        setFeatureSelected(CameraFeature.FACE_ENHANCE, false);
                    }
                }
            }
        });
    }

    /**
     * Reloads presets only while the location panel is visible; showLocationTab calls it after
     * making the panel visible. Without PTZ capacity and privilege, the list and edit button are
     * hidden and no query is sent.
     */
    public void refreshPresetLocation() {
        if (favoriteLocationView.getVisibility() != VISIBLE) {
            Logger.d(TAG, "preset is not visible");
            return;
        }
        if (!hasPtzPrivilegeAndCapacity()) {
            Logger.e(TAG, "has not ptz privilege or capacity");
            editFavoritesView.setVisibility(GONE);
            favoriteRecyclerView.setVisibility(GONE);

        } else {
            // Clears old entries and hides the edit button while loading, so a previous device's
            // presets are not shown. A failed query leaves both in that state.
            presetAdapter.setData(null);
            editFavoritesView.setVisibility(INVISIBLE);
            CommonDevice iotDevice = device;
            if (iotDevice == null) {
                Logger.e(TAG, "refreshPresetLocation, device is null");
                return;
            }
            iotDevice.queryListAsync(new ResponseCallback<List<RoiPointConfig>>() {
                @Override
                public Class<?> getType() {
                    return List.class;
                }

                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<List<RoiPointConfig>> response) {
                    if (response.isSuccess() && response.hasData()) {
                        List<RoiPointConfig> jcpPresetList = response.getData();
                        // setData replaces the list, the adapter is reattached and notified, and
                        // the edit button and list become visible.
                        showFavoriteList();
                        presetAdapter.setDeviceId(device.getDeviceId());
                        presetAdapter.setData(jcpPresetList);
                        favoriteRecyclerView.setAdapter(presetAdapter);
                        presetAdapter.notifyDataChanged();
                    }
                }
            });
        }
    }

    /**
     * Passes false to setMuted on the rocker, calibrate, cruise and zoom delegations and on every
     * EntryViewDelegation in delegationList. initCapacityUI uses this when the capacity cannot be
     * read.
     */
    public void disableAllControls() {
        ptzDelegation.setMuted(false);
        calibrateDelegation.setMuted(false);
        getCruiseViewStateDelegation().setMuted(false);
        zoomFocalDelegation.setMuted(false);
        zoomDoublingDelegation.setMuted(false);
        for(ToggleBase entity : delegationList) {
            if (entity!= null) {
                if (entity instanceof EntryViewDelegation) {
                    ((EntryViewDelegation) entity).setMuted(false);
                }
            }
        }
    }

    /**
     * Applies the current device's capacity. PTZ and zoom delegations get the capacity flags;
     * CRUISE, MANUAL_ALARM and TALKBACK_HANDOFF are always hidden; the remaining features follow
     * their capability flags. The grid is then rebuilt so visibility changes take effect.
     */
    public void initCapacityUI() {
        Logger.i(TAG, "initCapacityUI");

        CommonDeviceCapacity capacityInterface = getCapacity();
        if (capacityInterface == null) {
            Logger.i(TAG, "initCapacityUI, camera or capacityInterface is null");
            disableAllControls();
            return;
        }

        if (ptzDelegation != null) {
            Logger.i(TAG, "isSupportPTZControl:" + capacityInterface.hasPtzType());
            // setMuted receives the capacity flag itself, and the rocker and calibrate controls
            // share the PTZ flag.
            ptzDelegation.setMuted(capacityInterface.hasPtzType());
            calibrateDelegation.setMuted(capacityInterface.hasPtzType());
        }

        if (zoomFocalDelegation != null) {
            zoomFocalDelegation.setMuted(capacityInterface.hasZoom());
        }

        if (zoomFocalDelegation != null) {
            zoomDoublingDelegation.setMuted(capacityInterface.hasZoom());
        }

        // These three are hidden regardless of capacity, so they never occupy a grid cell after a
        // device is set.
        applyFeatureState(CameraFeature.CRUISE, false);
        applyFeatureState(CameraFeature.MANUAL_ALARM, false);
        applyFeatureState(CameraFeature.TALKBACK_HANDOFF, false);


        applyFeatureState(CameraFeature.MARK_HUMAN, capacityInterface.hasMarkFace());
        applyFeatureState(CameraFeature.HUMAN_DETECT, capacityInterface.hasPd());
        applyFeatureState(CameraFeature.MOTION_DETECT, capacityInterface.hasMd());
        applyFeatureState(CameraFeature.AREA_DETECT, capacityInterface.hasVgrect());
        applyFeatureState(CameraFeature.CROSS_DETECT, capacityInterface.hasVgline());

        applyFeatureState(CameraFeature.FACE_ENHANCE, capacityInterface.hasFaceEnhancement());
        applyFeatureState(CameraFeature.WDR, capacityInterface.hasWdr());
        applyFeatureState(CameraFeature.HUMAN_TRACK, capacityInterface.hasMoveTrack());
        // Must run after the applyFeatureState calls, because it reads the holder visibility they
        // just set.
        initCommonActions();
    }





    /**
     * Returns the live list, not a copy, so callers see delegations added when the grid is first
     * built.
     */
    public List<ToggleBase> getDelegationList() {
        return delegationList;
    }

    /**
     * Sets focus on the PTZ, cruise, zoom and calibrate delegations from the friend's PTZ
     * privilege, and on every EntryViewDelegation from the operation permission. The preset list's
     * visibility uses hasPtzControlPrivilege, which looks up privilege by camera instead of by
     * friend id.
     */
    public void setCurrentFriend(String friendId) {
        FriendInfo currentFriend = FriendManager.getInstance().getFriendInfo(friendId);
        ptzDelegation.setFocused(currentFriend.hasPtzPrivilege());

        getCruiseViewStateDelegation().setFocused(currentFriend.hasPtzPrivilege());
        zoomFocalDelegation.setFocused((currentFriend.hasPtzPrivilege()));
        zoomDoublingDelegation.setFocused((currentFriend.hasPtzPrivilege()));
        calibrateDelegation.setFocused((currentFriend.hasPtzPrivilege()));

        // The list is shown with privilege and hidden otherwise; the edit button also needs at
        // least one adapter item.
        boolean hasPtzPrivilege = hasPtzControlPrivilege();
        int visibility = hasPtzPrivilege ? VISIBLE : INVISIBLE;
        favoriteRecyclerView.setVisibility(visibility);
        if (presetAdapter != null && presetAdapter.getItemCount() > 0 && hasPtzControlPrivilege()) {
            editFavoritesView.setVisibility(VISIBLE);
        } else {
            editFavoritesView.setVisibility(INVISIBLE);
        }


        // Applied after the PTZ delegations, so any of those that also appear in the loop as
        // EntryViewDelegations end with this value.
        boolean entryPrivilege = currentFriend.hasOperationPermission();
        for(ToggleBase entity : delegationList) {
            if (entity!= null) {
                if (entity instanceof EntryViewDelegation)
                    ((EntryViewDelegation) entity).setFocused(entryPrivilege);
            }
        }
    }

    /**
     * A feature with no holder or no view reads as not selected, which makes its toggle handler
     * request the on value.
     */
    public boolean isFeatureSelected(CameraFeature feature) {
        if (itemMap.get(feature.getViewId()) != null && itemMap.get(feature.getViewId()).getView() != null) {
            return itemMap.get(feature.getViewId()).getView().isSelected();
        }
        return false;
    }

    /**
     * Feature entries carry their feature's view id, set in createEntryView, while the other three
     * views use layout ids. Features with no branch here, such as CRUISE, do nothing on click.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == CameraFeature.TALKBACK_HANDOFF.getViewId()) {
            onIntercomModeChangeClick();
        } else if (viewId == CameraFeature.HUMAN_TRACK.getViewId()) {
            onHumanTrackClick();
        } else if (viewId ==  CameraFeature.MARK_HUMAN.getViewId()) {
            onFaceMarkClick();
        } else if (viewId ==  CameraFeature.HUMAN_DETECT.getViewId()) {
            onHumanShapeClick();
        } else if (viewId ==  CameraFeature.MOTION_DETECT.getViewId()) {
            onMotionDetectClick();
        } else if (viewId ==  CameraFeature.AREA_DETECT.getViewId()) {
            onAreaDetectClick();
        } else if (viewId ==  CameraFeature.CROSS_DETECT.getViewId()) {
            onCrossBorderDetectClick();
        } else if (viewId ==  CameraFeature.FACE_ENHANCE.getViewId()) {
            onFaceStrengthenClick();
        } else if (viewId ==  CameraFeature.WDR.getViewId()) {
            onWideDynamicClick();
        } else if (viewId == R.id.view_edit_favorites) {
            // Toggles edit mode and updates the button label in one step.
            setFavoriteAdapterEditable(!presetAdapter.isEditable());
        } else if (viewId == R.id.view_add_favorite_position) {
            addPreset(false);
        } else if (viewId == R.id.view_ptz_calibrate) {
            onPtzCalibrateClick();
        }


    }

    /**
     * Each branch shows one panel and hides the other two; unknown ids are only logged.
     */
    @Override
    public void onTabClick(View view) {
        switch (view.getId()) {
            case R.id.view_camera_detail_tab_common:
                showCommonTab();
                break;
            case R.id.view_camera_detail_tab_control:
                showControlTab();
                break;
            case R.id.view_camera_detail_tab_location:
                showLocationTab();
                break;
            default:
                Logger.e(TAG, "invalid view id,check it please!");
                break;
        }
    }

    /**
     * Sends tracker enable 1 or 0, toggling the entry first. A successful set is not trusted
     * alone: checkTrackerResult reads the tracker back before announcing the result. Failures
     * clear the entry when unsupported and flip it back otherwise.
     */
    public void onHumanTrackClick() {
        if (device == null) {
            Logger.e(TAG, "onMovingTrackingViewClick, device is null");
            return;
        }
        // Selected means tracking is on, so the request becomes 0; otherwise 1.
        int value = 1;
        if (isFeatureSelected(CameraFeature.HUMAN_TRACK))
            value = 0;
        setFeatureSelected(CameraFeature.HUMAN_TRACK, value == 1);
        int setTrackValue = value;
        device.setTrackerEnable(setTrackValue, new SettingCallback() {
            @Override
            public boolean isMainThread() {
                return true;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                String msg = null;
                if (response.isSuccess()) {
                    SettingResponse settingResponse = response.getData();
                    if (settingResponse.isSuccess()) {
                        Logger.i(TAG, "setMovingTracker1:" + Thread.currentThread());
                        // No toast here; checkTrackerResult shows one after confirming or rolls
                        // back the selection.
                        checkTrackerResult(setTrackValue);

                    } else {
                        if (settingResponse.isUnsupported()) {
                            msg = getContext().getString(R.string.setting_no_support_device);
                            ToastUtil.show(msg);
                            setFeatureSelected(CameraFeature.HUMAN_TRACK, false);
                        } else {
                            msg = getContext().getString(R.string.setting_failed);
                            ToastUtil.show(msg);
                            // Undoes the optimistic toggle, returning the entry to its state
                            // before the click.
                            setFeatureSelected(
                                    CameraFeature.HUMAN_TRACK, !isFeatureSelected(CameraFeature.HUMAN_TRACK));
                        }
                    }
                } else {
                    if (response.getCode() == 6300) {
                        msg = getContext().getString(R.string.setting_no_support_device);
                        ToastUtil.show(msg);
                        setFeatureSelected(CameraFeature.HUMAN_TRACK, false);
                    } else {
                        msg = getResources().getString(R.string.setting_failed);
                        ToastUtil.show(msg);
                        setFeatureSelected(
                                CameraFeature.HUMAN_TRACK, !isFeatureSelected(CameraFeature.HUMAN_TRACK));
                    }
                }
            }
        });

    }

    /**
     * Switching devices reapplies capacity, rebuilds the grid and cancels a pending calibration
     * timeout from the previous device so its busy state does not carry over. The zoom controls
     * get the new device, since they send commands themselves.
     */
    public void setDevice(CommonDevice device) {
        this.device = device;
        initCapacityUI();
        // Removing the task and clearing the flag together leaves calibration idle for the new
        // device.
        removeCallbacks(calibrateTimeoutTask);
        ptzCalibrateView.setSelected(false);

        if (zoomFocalControl != null) {
            zoomFocalControl.setDevice(device);
        } else {
            Logger.e(TAG, "setDevice: but jcoZoomControlDelegate is null.");
        }

        if (zoomDoublingControl != null) {
            zoomDoublingControl.setDevice(device);
        } else {
            Logger.e(TAG, "setDevice: but zoomDoublingControlDelegate is null.");
        }
    }

    /**
     * Does nothing if the navigation bar was not found in the layout.
     */
    @Override
    public void setNavigationViewVisibility(int visibility) {
        if (navigationView != null) {
            navigationView.setVisibility(visibility);
        }

    }

    /**
     * May be set to null, in which case addPreset saves no snapshot and the talkback entry is not
     * relabeled.
     */
    public void setPlayOperationCallBack(PlayOperationCallback callBack) {
        this.playOperationCallback = callBack;
    }

    /**
     * The rocker is not driven here; the given delegate receives the rocker view and handles its
     * input.
     */
    public void setPtzControlDelegate(CameraDelegate delegation) {
        delegation.bindRockerView(rockerView);
    }

    /**
     * Runs five independent queries that each update their own entries when they return, only
     * while the common panel is visible. showCommonTab and initCommonActions call it.
     */
    public void refreshCommonSettingState() {
        boolean visible = isCommonSettingVisible();
        Logger.d(TAG, "call refreshCommonSettingUIState, common setting visible:" + visible);
        if (visible) {
            refreshHumanTrackState();
            refreshWdrState();
            refreshFaceMarkState();
            refreshDetectState();
            refreshFaceEnhanceState();
        }
    }

    /**
     * Shared response handler for the four detection toggles. It refreshes the detection entries
     * from the device after success and shows an on or off toast chosen by detectType and the
     * requested state. It never changes a selection directly, so failures only toast.
     */
    class DetectSettingCallback extends SettingCallback {
        public static final int HUMAN_DETECT = 1;
        public static final int MOTION_DETECT = 2;
        public static final int AREA_DETECT = 3;
        public static final int CROSS_DETECT = 4;

        /**
         * detectType picks one of the four constants above; enabled is the state that was
         * requested, not the one the device reports.
         */
        private int detectType;
        private boolean enabled;

        public DetectSettingCallback(int detect, boolean enable) {
            detectType = detect;
            enabled = enable;
        }

        /**
         * An unknown detectType returns without any toast.
         */
        private void showDetectResultToast() {
            String msg = null;
            if (enabled) {
                if(HUMAN_DETECT == detectType) {
                    msg = getResources().getString(R.string.human_detection_on_v2);
                } else if (MOTION_DETECT == detectType) {
                    msg = getResources().getString(R.string.motion_detect_on);
                } else if(AREA_DETECT == detectType) {
                    msg = getResources().getString(R.string.area_detect_on);
                } else if(CROSS_DETECT == detectType) {
                    msg = getResources().getString(R.string.cross_border_detect_on);
                } else {
                    return;
                }
            } else {
                if(HUMAN_DETECT == detectType) {
                    msg = getResources().getString(R.string.human_detection_off_v2);
                } else if (MOTION_DETECT == detectType) {
                    msg = getResources().getString(R.string.motion_detect_off);
                } else if(AREA_DETECT == detectType) {
                    msg = getResources().getString(R.string.area_detect_off);
                } else if(CROSS_DETECT == detectType) {
                    msg = getResources().getString(R.string.cross_border_detect_off);
                } else {
                    return;
                }
            }
            ToastUtil.show(msg);
        }

        @Override
        public boolean isMainThread() {
            return true;
        }

        /**
         * The 6300 code and an unsupported SettingResponse both give the no-support message; every
         * other failure gives the generic one.
         */
        @Override
        public void onResponse(Response2<SettingResponse> response) {
            Logger.e(TAG, "JCPDetectSettingCallBack:" + response);
            String msg = null;
            if (response.isSuccess()) {
                SettingResponse settingResponse = response.getData();
                if (settingResponse.isSuccess()) {
                    // The entries reflect the queried device state rather than the requested
                    // value, while the toast still reports the requested one.
                    refreshDetectState();

                    showDetectResultToast();
                    return;
                } else {
                    if (settingResponse.isUnsupported()) {
                        msg = getContext().getString(R.string.setting_no_support_device);
                    } else {
                        msg = getResources().getString(R.string.setting_failed);
                    }
                }
            } else {
                if (response.getCode() == 6300) {
                    msg = getContext().getString(R.string.setting_no_support_device);
                } else {
                    msg = getResources().getString(R.string.setting_failed);
                }
            }
            ToastUtil.show(msg);

        }
    }
}
