/*
 * Shows a camera's storage card status, capacity and record mode over ONVIF, and lets the user
 * format the card or switch the record mode. Each device call builds a JSON setting request with
 * ProtocolUtils, sends it with OnvifUtils.callSkySystemData on an io thread, parses the reply with
 * Gson and handles it on the main thread, adding its disposable to the inherited
 * compositeDisposable. onResume calls requestStorageInfo; a good reply stores the first storage
 * device and refreshUI redraws and queues another fetch 3 seconds later, so the screen keeps
 * polling until onPause drops the queued messages. Formatting goes from the confirm dialog to
 * formatSdcard, then through MSG_FORMAT_DONE to a progress dialog and a quicker fetch, and
 * refreshSdcardInfo compares each new status with lastSdcardState to see how formatting ended.
 */
package com.zennetra.picamera.onvif.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.response.BaseResponse;
import com.zennetra.picamera.bean.response.StorageInfo;
import com.zennetra.picamera.bean.StorageCapacityLevel;
import com.zennetra.picamera.dialog.CircleBarDialog;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.ProtocolUtils;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.ProgressSettingItemView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class OnvifStorageSettingActivity extends OnvifBaseActivity implements
        View.OnClickListener, MessageHandler.HandlerCallback {

    private static final String TAG = OnvifStorageSettingActivity.class.getSimpleName();

    /**
     * Values sent as "recordmode"; only PICTURE and ALL_DAY are ever sent from this screen, and
     * CLOSE is shown like PICTURE.
     */
    public static final int RECORD_MODE_CLOSE = 0;
    public static final int RECORD_MODE_PICTURE = 1;
    public static final int RECORD_MODE_ALL_DAY = 2;

    /**
     * Handler codes are offset from RECORD_MODE_PICTURE, giving 10001, 10002 and 10003, so they
     * stay distinct from each other.
     */
    private static final int MSG_FORMAT_DONE = RECORD_MODE_PICTURE + 10000;
    private static final int MSG_SHOW_FORMAT_PROGRESS = MSG_FORMAT_DONE + 1;
    private static final int MSG_REFRESH_STORAGE = MSG_SHOW_FORMAT_PROGRESS + 1;

    private ProgressSettingItemView capacityView;
    private CommonSettingItemView3 sdcardStatusView;
    private CheckSettingItemView pictureChangeView;
    private CheckSettingItemView recordAllDayView;

    private ConfirmDialog confirmDialog;
    private CircleBarDialog circleBarDialog;

    private MessageHandler messageHandler = new MessageHandler(this);

    private StorageInfo.StorageDevice storage;
    /**
     * Starts at 1 so the first poll can never take the format-failed branch, which needs a
     * previous status of 3.
     */
    private int lastSdcardState = 1;  //sdcard存储状态
    /**
     * Set by refreshCapacityText and read when the format progress starts; it stays null until the
     * first capacity refresh, which is why handleMessage has a 2000 fallback.
     */
    private StorageCapacityLevel storageType;  //sdcard容量等级

    public static void start(Context context, OnvifDevice device) {
        Intent intent = new Intent(context, OnvifStorageSettingActivity.class);
        // The intent carries only the key returned by the cache put, not the device object.
        intent.putExtra("extra_data_key", TimestampedCache.getInstance().put(device));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif_setting_storage);
        getData();

        confirmDialog = new ConfirmDialog();
        confirmDialog.setHintText(getString(R.string.hint_format_sdcard));
        confirmDialog.setTitleText(getString(R.string.format_sdcard));
        confirmDialog.setCancelText(getString(R.string.cancel));
        confirmDialog.setConfirmText(getString(R.string.confirm));
        // Confirm starts the request first; it runs asynchronously, so the dialog is dismissed
        // right away.
        confirmDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onConfirm(BaseDialogFragment dialog) {
                formatSdcard();
                dialog.dismiss();
            }

            @Override
            public void onCancel(BaseDialogFragment dialog) {
                dialog.dismiss();
            }
        });
        circleBarDialog = new CircleBarDialog();
    }

    private void formatSdcard() {
        // The body holds a "storage" array with one object whose "format" is 1.
        final JsonObject request = ProtocolUtils.buildDefaultSettingRequest("SK_SETTING_SET_STORAGE");
        JsonArray storageDatas = new JsonArray(1);
        JsonObject storageObject = new JsonObject();
        storageObject.addProperty("format", 1);
        storageDatas.add(storageObject);
        request.add("storage", storageDatas);
        Disposable disposable = Single.create(new SingleOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(SingleEmitter<BaseResponse> emitter) throws Exception {
                String response = OnvifUtils.callSkySystemData(onvifDevice, request.toString());
                emitter.onSuccess(new Gson().fromJson(response, BaseResponse.class));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse response) throws Exception {
                        if (response != null && response.isSuccess()) {
                            // Success is routed through the handler so the progress dialog and the
                            // faster refresh are started in handleMessage.
                            messageHandler.sendEmptyMessage(MSG_FORMAT_DONE);
                        } else {
                            ToastUtil.show(getString(R.string.hint_format_failed));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtil.show(getString(R.string.hint_format_failed));
                    }
                });
        // Kept in compositeDisposable so the base activity can hold the subscription.
        if (disposable != null)
            compositeDisposable.add(disposable);
    }

    private void refreshRecordModeUI() {
        if (storage == null) {
            Logger.warn(TAG, "refreshStorageRecordModeUI storage is null");
            return;
        }
        int mode = storage.getRecordMode();
        // CLOSE and any unknown mode fall to the same branch and select the picture option.
        switch (mode) {
            case RECORD_MODE_CLOSE:
            default:
                pictureChangeView.setSelected(true);
                recordAllDayView.setSelected(false);
                Logger.debug(TAG, "refreshUI: RECORD_MODE_CLOSE");
                break;

            case RECORD_MODE_PICTURE:
                pictureChangeView.setSelected(true);
                recordAllDayView.setSelected(false);
                break;

            case RECORD_MODE_ALL_DAY:
                recordAllDayView.setSelected(true);
                pictureChangeView.setSelected(false);
                break;
        }
    }

    private void setRecordMode(final int mode) {
        final JsonObject request = ProtocolUtils.buildDefaultSettingRequest("SK_SETTING_SET_STORAGE");
        JsonArray storageDatas = new JsonArray(1);
        JsonObject storageObject = new JsonObject();
        // Same request shape as formatting, but the single object carries "recordmode" instead of
        // "format".
        storageObject.addProperty("recordmode", mode);
        storageDatas.add(storageObject);
        request.add("storage", storageDatas);
        Disposable disposable = Single.create(new SingleOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(SingleEmitter<BaseResponse> emitter) throws Exception {
                String response = OnvifUtils.callSkySystemData(onvifDevice, request.toString());
                emitter.onSuccess(new Gson().fromJson(response, BaseResponse.class));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse response) throws Exception {
                        if (response != null && response.isSuccess()) {
                            // onClick already switched the checkboxes, so on success only the
                            // cached storage is updated; the next poll then shows the same choice.
                            storage.setRecordMode(mode);
                        } else {
                            ToastUtil.show(getString(R.string.setting_failed));
                            // On failure the checkboxes are redrawn from storage, which still
                            // holds the old mode, undoing the click's selection; this also
                            // re-queues the poll.
                            refreshUI();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtil.show(getString(R.string.setting_failed));
                        refreshUI();
                    }
                });

        if (disposable != null)
            compositeDisposable.add(disposable);

    }


    private void showCircleBarDialog() {
        // Both dialogs are shown into the R.id.view_dialog container, each with its own tag.
        circleBarDialog.show(getSupportFragmentManager(), R.id.view_dialog, "circleBarDialog");
    }

    private void showConfirmDialog() {
        confirmDialog.show(getSupportFragmentManager(), R.id.view_dialog, "confirmDialog");
    }

    public void requestStorageInfo() {
        Disposable disposable = Single.create(new SingleOnSubscribe<StorageInfo>() {

            @Override
            public void subscribe(SingleEmitter<StorageInfo> emitter) throws Exception {
                // The request is built inside subscribe, so it is built on the io thread for each
                // fetch.
                JsonElement request = ProtocolUtils.buildDefaultSettingRequest("SK_SETTING_GET_STORAGE");
                String response = OnvifUtils.callSkySystemData(onvifDevice, request.toString());
                StorageInfo storages = new Gson().fromJson(response, StorageInfo.class);
                // RxJava 2 rejects a null success value, so an unparsable reply is turned into an
                // empty StorageInfo and reported through the failure toast instead of the error
                // path.
                if (storages == null) {
                    storages = new StorageInfo();
                }
                emitter.onSuccess(storages);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<StorageInfo>() {
                    @Override
                    public void accept(StorageInfo storage) throws Exception {
                        if (storage != null && storage.isSuccess()
                                && storage.getStorages() != null && !storage.getStorages().isEmpty()) {
                            // Only the first reported device is used; the qualified this is needed
                            // because the lambda parameter shadows the field.
                            OnvifStorageSettingActivity.this.storage = storage.getStorages().get(0);
                            refreshUI();
                        } else {
                            ToastUtil.show(getString(R.string.get_info_failed));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtil.show(getString(R.string.get_info_failed));
                    }
                });
        if (disposable != null)
            compositeDisposable.add(disposable);
    }

    @Override
    protected void getData() {
        super.getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestStorageInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes every queued message, including the 3-second poll and a pending progress step;
        // onResume restarts polling with a fresh fetch.
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void initUI() {
        findViewById(R.id.view_sdcard_format).setOnClickListener(this);
        findViewById(R.id.view_sdcard_volume).setOnClickListener(this);
        capacityView = findViewById(R.id.view_sdcard_volume);
        sdcardStatusView = findViewById(R.id.view_sdcard_format);
        sdcardStatusView.setOnClickListener(this);
        pictureChangeView = findViewById(R.id.view_picture_change);
        pictureChangeView.setOnClickListener(this);
        recordAllDayView = findViewById(R.id.view_record_all_day);
        recordAllDayView.setOnClickListener(this);
        // Each of these views routes to onClick, whose switch decides per view id.
        findViewById(R.id.view_format).setOnClickListener(this::onClick);
    }

    public void refreshUI() {
        refreshSdcardInfo();
        refreshRecordModeUI();
        refreshCapacityText(storage);
        // Removing the pending refresh first keeps only one poll queued, even when refreshUI is
        // reached from both a fetch and a failed record-mode change.
        messageHandler.removeMessages(MSG_REFRESH_STORAGE);
        messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_STORAGE, 3000);
    }

    public void refreshSdcardInfo() {
        if (storage == null) {
            Logger.warn(TAG, "storage is null");
            return;
        }
        refreshCapacityText(storage);
        int tfcardStatus = storage.getStatus();
        Logger.debug(TAG, "refreshSdcardInfo: " + tfcardStatus);
        // status codes as reported by the camera; 3 means formatting in progress
        switch (tfcardStatus) {
            case 1:
                sdcardStatusView.setRightTitle(getString(R.string.sdcard_status_normal));
                if (circleBarDialog.isVisible()) {
                    // When the card reports normal while the progress dialog is up, the dialog
                    // gets its closing updateStep(101, 500) call.
                    circleBarDialog.updateStep(101, 500);
                }
                break;

            case 0:
                sdcardStatusView.setRightTitle(getString(R.string.hint_not_insert_sdcard));
                break;

            case 80:
                // title stays as it is
                lastSdcardState = tfcardStatus;
                break;

            case 82:
                sdcardStatusView.setRightTitle(getString(R.string.hint_sdcard_full));
                break;

            case 83:
                sdcardStatusView.setRightTitle(getString(R.string.hint_sdcard_exception));
                break;

            case 3:
                sdcardStatusView.setRightTitle(getString(R.string.hint_formatting_sdcard));
                break;

            case 2:
                // Status 2 right after a poll that saw 3 means formatting ended with an
                // unformatted card: polls of 3 then 2 close the dialog and toast failure, while 1
                // then 2 only change the title.
                if (lastSdcardState == 3) {
                    if (circleBarDialog.isVisible()) {
                        circleBarDialog.updateStep(101, 500);
                    }
                    ToastUtil.show(getString(R.string.sdcard_format_fail));
                }
                sdcardStatusView.setRightTitle(getString(R.string.hint_not_format_sdcard));
                break;

            case 81:
                // Same check as status 2: a previous 3 followed by 81 counts as a failed format.
                if (lastSdcardState == 3) {
                    if (circleBarDialog.isVisible()) {
                        circleBarDialog.updateStep(101, 500);
                    }
                    ToastUtil.show(getString(R.string.sdcard_format_fail));
                }
                sdcardStatusView.setRightTitle(getString(R.string.hint_sdcard_uninitialized));
                break;

            default:
                sdcardStatusView.setRightTitle("");
        }
        // Recorded after the switch so the next poll can compare against this status; moving it
        // before the switch would hide the change from 3.
        lastSdcardState = tfcardStatus;

    }

    public void refreshCapacityText(StorageInfo.StorageDevice device) {
        if (device == null) {
            Logger.warn(TAG, "refreshCapacityText storage is null");
            return;
        }

        long totalSpace = device.getTotalCapacity();
        long remainSpace = device.getRemainCapacity();

        // The capacity level chosen here sets how long the format progress runs in handleMessage.
        storageType = StorageCapacityLevel.fromCapacity(totalSpace);
        Logger.debug(TAG, "refreshCapacityText: " + storageType.name());

        // Raw capacities are multiplied by 1024 before formatSize. For example, total 31,000,000
        // and remain 1,000,000 give used 30,000,000, and formatSize receives 31,744,000,000 and
        // 30,720,000,000.
        String capacity = DeviceUtils.formatSize(totalSpace * 1024);
        long usedSpace = totalSpace - remainSpace;
        String used = DeviceUtils.formatSize(usedSpace * 1024);
        capacityView.setProgressText(getString(R.string.camera_settings_storage_space_format, used, capacity));
        // Max and progress both use the raw, unscaled units, so the bar shows used against total;
        // with the numbers above it is about 97 percent full.
        capacityView.setMaxValue(Math.round(totalSpace));
        capacityView.setProgress((int) Math.ceil(usedSpace));
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case MSG_FORMAT_DONE:
                // The progress step is posted rather than run here, so it runs on a later loop
                // after the dialog has been shown.
                showCircleBarDialog();
                messageHandler.sendEmptyMessage(MSG_SHOW_FORMAT_PROGRESS);
                messageHandler.removeMessages(MSG_REFRESH_STORAGE);
                // Replaces the queued 3-second poll with one after 500 ms, so status 3 and the
                // final status are seen sooner after formatting starts.
                messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_STORAGE, 500);
                break;

            case MSG_REFRESH_STORAGE:
                requestStorageInfo();
                break;

            //格式进度条显示
            case MSG_SHOW_FORMAT_PROGRESS:
                if (storageType != null) {
                    // Moves the progress to step 99 using the duration of the card's capacity
                    // level; the final 101 step comes from refreshSdcardInfo once the card leaves
                    // the formatting state.
                    circleBarDialog.updateStep(99, storageType.getDuration());
                } else {
                    circleBarDialog.updateStep(99, 2000);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Until the first fetch succeeds, every click is ignored because each branch needs the
        // cached status.
        if (storage == null) {
            Logger.warn(TAG, "refreshSdcardInfo property: null");
            return;
        }
        switch (v.getId()) {
            case R.id.view_format:
            case R.id.view_sdcard_format:
                int sdstatus = storage.getStatus();
                // Only the R.id.view_format button shows the no-card toast; a tap on the status
                // row with status 0 just falls to the log below.
                if (v.getId() == R.id.view_format && (sdstatus == 0)) {
                    ToastUtil.show(getString(R.string.tfcard_no_plugin_2));
                    return;
                }
                // statuses for which formatting is offered
                boolean formatVisible = (sdstatus == 1)
                        || (sdstatus == 2)
                        || (sdstatus == 83)
                        || (sdstatus == 82)
                        || (sdstatus == 81)
                        || (sdstatus == 84);
                if (formatVisible) {
                    showConfirmDialog();
                } else {
                    Logger.debug(TAG, "onClick: isTfCardInserted false");
                }
                break;

            case R.id.view_picture_change:
                // The selection changes before the request returns; setRecordMode restores it from
                // storage if the device refuses.
                pictureChangeView.setSelected(true);
                recordAllDayView.setSelected(false);
                setRecordMode(RECORD_MODE_PICTURE);
                break;

            case R.id.view_record_all_day:
                recordAllDayView.setSelected(true);
                pictureChangeView.setSelected(false);
                setRecordMode(RECORD_MODE_ALL_DAY);
                break;
        }
    }

}
