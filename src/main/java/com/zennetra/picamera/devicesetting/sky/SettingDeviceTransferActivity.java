/*
 * Guides the user through handing cameras over to another account, one flipper page at a time: a
 * description, a storage-format choice, a device checklist in bulk mode, SMS code verification of
 * the signed-in account, target account entry, and then progress, failure or success. getData
 * fills deviceList and selectedDevices from the session, and the adapter, the back handler and
 * startTransfer all share those lists. Network calls run on the io scheduler and report back on
 * the main thread, where they change page through showPage, which keeps currentPage in step.
 * onBackPressed maps each page to the page before it for the current mode.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sky.clientcommon.JsonUtils;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.vip.VipInfo;
import com.zennetra.picamera.capability.RxResponse;
import com.zennetra.picamera.request.api.DeviceApi;
import com.zennetra.picamera.device.DeviceInfo2;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.util.DeviceTypeChecker;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.login.model.ErrorMessages;
import com.zennetra.picamera.login.view.LoginMessageCodeInputView;
import com.zennetra.picamera.login.view.LoginPhoneInputView2;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodies;
import com.zennetra.picamera.skyhttp.api.SkyService;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;
import com.zennetra.picamera.skyhttp.device.DeviceInfoLoader;
import com.zennetra.picamera.skyhttp.device.ResultCallback;
import com.zennetra.picamera.skyhttp.device.SubscriptionHelper;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.LoginLimitView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class SettingDeviceTransferActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Cover shown when a camera has neither a snapshot bitmap nor a snapshot URI; loadCover loads
     * it through Glide because it starts with ASSET_PREFIX.
     */
    public static final String DEFAULT_COVER_URI = "file:///android_asset/cover/home_indow_photos02.jpg";
    /**
     * Prefix that marks a snapshot URI as an app asset, so loadCover hands it to Glide instead of
     * ImageView.setImageURI.
     */
    private static final String ASSET_PREFIX = "file:///android_asset/";
    /**
     * Page constants are child indices of pageFlipper, because showPage passes them straight to
     * setDisplayedChild, so they must match the child order in the layout. They are final and set
     * from literals, which makes them constant expressions that onBackPressed can use as case
     * labels.
     */
    private final int pageDescription = 0;
    private final int pageFormatSd = 1;
    private final int pageUserVerify = 2;
    private final int pageTarget = 3;
    private final int pageFormatChoice = 4;
    private final int pageTransferring = 5;
    private final int pageTransferFail = 6;
    private final int pageTransferSuccess = 7;
    private final int pageBulkSelect = 8;
    private ViewFlipper pageFlipper;
    /**
     * Overlay shown while a request is running; each request path hides it again on success and on
     * failure.
     */
    private LoadingView loadingView = null;
    // 手机号等输入框View
    private LoginPhoneInputView2 phoneInputView = null;
    private TextView userAccountText;
    /**
     * Holds the phone number of the account that will receive the devices; validateTargetAccount
     * and checkRegistered read it.
     */
    private EditText targetAccountInput;
    /**
     * Stays disabled from initUI until requestMessageCode gets a 200 reply, so the code can only
     * be checked after one was sent.
     */
    private TextView userVerifyNextButton;
    private TextView loadingTitleText;
    private TextView loadingHintText;
    private TextView failTitleText;
    private TextView backgroundExecutionText;
    private RecyclerView bulkSelectList;
    private CommonTitleView titleView;
    private LoginMessageCodeInputView messageCodeInput;
    private View verifyTipLayout;
    private TextView verifyTipText;
    private LoginLimitView loginLimitView;
    private View targetTipLayout;
    private TextView targetTipText;

    /**
     * Starts at 0, which is pageDescription, so the first showPage(pageDescription) in initUI
     * returns early and the flipper stays on its default first child.
     */
    private int currentPage = 0;
    public static final int MODE_SINGLE = 0;
    public static final int MODE_BULK = 1;
    /**
     * Default used when the intent carries no "extra_mode" extra; getData overwrites it.
     */
    private int transferMode = MODE_BULK;
    /**
     * Devices offered for transfer: in single mode the one camera found by id, in bulk mode every
     * session camera that passes the filter in getData.
     */
    private ArrayList<CameraInfo> deviceList = new ArrayList<>();
    /**
     * Devices that will actually be sent. The UI thread changes it through the checkboxes and
     * toggleSelectAll, and startTransfer reads it on an io thread. CopyOnWriteArrayList lets those
     * reads and writes overlap without a ConcurrentModificationException.
     */
    CopyOnWriteArrayList<CameraInfo> selectedDevices = new CopyOnWriteArrayList<>();


    private BulkCheckAdapter bulkAdapter;
    private TextView selectAllText;
    /**
     * Chosen by the format clear or save button and sent as "isFormatTFCard" in the transfer
     * request.
     */
    private boolean formatSdCardFlag = false;
    /**
     * True means the next press of the select-all text selects every device; toggleSelectAll flips
     * it after each press.
     */
    private boolean selectAllFlag = true;
    private TextView selectNextButton;

    /**
     * Lists deviceList with one checkbox per camera. It keeps no state of its own and reads and
     * writes the activity's selectedDevices directly.
     */
    class BulkCheckAdapter extends RecyclerView.Adapter<BulkCheckAdapter.DeviceHolder> {

        @NonNull
        @Override
        public DeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View toBindView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_device_transfer_selecet, parent, false);
            return new DeviceHolder(toBindView);
        }

        public List<CameraInfo> getSelectedDevices() {
            return selectedDevices;
        }

        @Override
        public void onBindViewHolder(@NonNull DeviceHolder holder, int position) {
            // Rows map one to one onto deviceList by position, so the list must not change without
            // a notify call.
            CameraInfo camera = deviceList.get(position);
            holder.nameText.setText(camera.getDisplayName());
            holder.snText.setText("SN: " + camera.getDeviceName());
            loadCover(camera, holder.coverView);
            // The checked state is rebuilt from selectedDevices on every bind, so a recycled row
            // never keeps the previous camera's tick. An OnClickListener is used instead of a
            // checked-change listener, so this setChecked call does not alter the selection.
            holder.checkBox.setChecked(selectedDevices.contains(camera ));
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View checkBoxView) {
                    CheckBox checkBox = (CheckBox) checkBoxView;
                    Logger.debug(TAG, "checkBoxView, onClick, checkBox.isChecked() : " + checkBox.isChecked());
                    if (checkBox.isChecked()) {
                        // The contains guard keeps a camera from being added twice if a click
                        // arrives for a row that is already selected.
                        if (!selectedDevices.contains(camera)) {
                            selectedDevices.add(camera);
                        }
                    } else {
                        if (selectedDevices.contains(camera)) {
                            selectedDevices.remove(camera);
                        }
                    }
                    // Re-evaluates the next button after every tick, so it is enabled exactly
                    // while at least one device is selected.
                    updateNextButton();
                }
            });
        }

        @Override
        public int getItemCount() {
            return deviceList == null ? 0 : deviceList.size();
        }

        /**
         * Picks a cover in this order: an in-memory snapshot bitmap, then a snapshot URI, then
         * DEFAULT_COVER_URI. A null camera leaves the view untouched.
         */
        public void loadCover(CameraInfo cam, ImageView coverView) {
            Uri posterUri = null;
            Bitmap posterBitmap = null;
            if (cam == null) {
                return;
            }
            // Both snapshot fields are read under the camera's own lock, so the bitmap and the URI
            // come from the same moment if another thread updates the camera under that lock.
            synchronized (cam) {
                posterUri = cam.getSnapshotUri();
                posterBitmap = cam.getSnapshot();
            }
            if (posterBitmap != null) {
                coverView.setImageBitmap(posterBitmap);
            } else if (posterUri !=  null) {
                Logger.info(TAG, "posterUri:" + posterUri);
                // Asset URIs go through Glide; any other URI is set directly on the ImageView.
                if (posterUri.toString().startsWith(ASSET_PREFIX)){
                    loadImage(posterUri,coverView);
                } else {
                    coverView.setImageURI(posterUri);
                }
            } else {
                loadImage(Uri.parse(DEFAULT_COVER_URI),coverView);
            }

        }

        private void loadImage(Uri posterUri,ImageView coverView){
            // Glide is bound to the activity, so the load follows the activity's lifecycle.
            Glide.with(SettingDeviceTransferActivity.this).load(posterUri).into(coverView);
        }

        class DeviceHolder extends RecyclerView.ViewHolder {
            private ImageView coverView;
            private TextView nameText;
            private TextView snText;
            private CheckBox checkBox;

            public DeviceHolder(@NonNull View itemView) {
                super(itemView);
                coverView = itemView.findViewById(R.id.device_cover);
                nameText = itemView.findViewById(R.id.device_name);
                snText = itemView.findViewById(R.id.device_sn);
                checkBox = itemView.findViewById(R.id.device_check);
            }

        }
    }

    /**
     * Checks the SMS code the user typed against the signed-in account. The account id must be
     * present and be exactly 11 digits, unless DeviceUtils.isOverseas() is true; otherwise
     * onSkyRefreshTokenInvalid handles it and no request is made. For example, a 10-digit id or
     * one containing a letter fails unless overseas.
     */
    private void verifyMessageCode() {
        final String messageCode = messageCodeInput.getMessageCode();
        final String phoneNo = LoginBusiness2.getInstance().getIdToken();
        Logger.debug(TAG, "checkCaptcha, phoneNo : " + phoneNo);
        if (TextUtils.isEmpty(phoneNo)) {
            onSkyRefreshTokenInvalid();
            return;
        }
        // The empty branch means "accept"; only the else branch rejects the id.
        if (phoneNo.matches("[\\d]{11}")  || DeviceUtils.isOverseas()) {
        } else {
            onSkyRefreshTokenInvalid();
            return;
        }

        // An empty code never reaches the network; the tip row shows the invalid-code message
        // instead.
        if (TextUtils.isEmpty(messageCode)) {
            verifyTipText.setText(getString(R.string.invalid_message_code, messageCode));
            verifyTipLayout.setVisibility(View.VISIBLE);
            return;
        }
        // Clears focus before the blocking call so that the input stops taking edits while the
        // loading view covers the page.
        messageCodeInput.clearFocus();
        loadingView.setVisibility(View.VISIBLE);
        // The request runs synchronously on an io thread through call.execute() and is observed on
        // the main thread, where the page is changed.
        Observable.create(new ObservableOnSubscribe<ApiResponse>() {

            @Override
            public void subscribe(ObservableEmitter<ApiResponse> emiter) throws Exception {

                Logger.debug(TAG, "checkCaptcha, subscribe");
                Call<ApiResponse> call = ApiClient.getUserApi().checkCaptcha(messageCode, phoneNo);
                // An empty body still emits this fresh ApiResponse. onNext therefore runs and
                // the loading view is hidden. A network failure is passed on to onError.
                ApiResponse baseResponseInfo = new ApiResponse();
                ApiResponse response = null;
                try {
                    response = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                    // An IOException is passed to onError only while the subscriber is still
                    // attached; after disposal it is dropped quietly.
                    if (!emiter.isDisposed()) {
                        emiter.onError(e);
                    }
                    return;
                }
                // Checked after the blocking call returns, because the activity may have disposed
                // the stream while the request was in flight.
                if (emiter.isDisposed()) {
                    Logger.warn(TAG, "checkCaptcha been disposed");
                    return;
                }
                if (response == null) {
                    emiter.onNext(baseResponseInfo);
                } else {
                    emiter.onNext(response);
                }
                emiter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ApiResponse>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                // Added to the activity's compositeDisposable, so the request can be cut off
                // through it while it runs.
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(ApiResponse smsResponse) {
                Logger.debug(TAG, "smsResponse: " + JsonUtils.toJson(smsResponse));
                // The reply may arrive after the activity is gone; the view updates below are
                // skipped then.
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                verifyTipLayout.setVisibility(View.GONE);
                // 200 moves to pageFormatChoice. 11144 shows the wait limit. Any other code,
                // including an empty body whose code is unset, shows the verify error tip.
                if (200 == smsResponse.getCode()) {
                    showPage(pageFormatChoice);
                } else if (11144 == smsResponse.getCode()) {
                    // The wait defaults to 60 seconds and is replaced by the server's waitTime
                    // when that parses as an integer. For example, "30" gives 30 * 1000 = 30000 ms
                    // for showLimit, while "abc" keeps 60000 ms.
                    int countdownInSec = 60;
                    if (smsResponse.getLimitInfo() != null) {
                        try {
                            countdownInSec = Integer.valueOf(smsResponse.getLimitInfo().getWaitTime());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    loadingView.setVisibility(View.INVISIBLE);
                    loginLimitView.showLimit(countdownInSec * 1000);
                } else {
                    verifyTipText.setText(R.string.verify_code_error);
                    verifyTipLayout.setVisibility(View.VISIBLE);
                }
                // CompositeDisposable.remove also disposes the finished subscription and drops it
                // from the composite.
                compositeDisposable.remove(disposable);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                loadingView.setVisibility(View.GONE);
                ToastUtil.show(getString(R.string.check_failure));
                compositeDisposable.remove(disposable);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Asks the server whether a phone number is registered; the caller's current page decides what
     * a yes or a no leads to. Before anything is sent, the signed-in id must pass the same empty
     * and 11-digit or overseas test as in verifyMessageCode.
     */
    private void checkRegistered(final String phone) {

        final String currentPhone = LoginBusiness2.getInstance().getIdToken();
        if (TextUtils.isEmpty(currentPhone)) {
            onSkyRefreshTokenInvalid();
            return;
        }
        if (currentPhone.matches("[\\d]{11}")  || DeviceUtils.isOverseas()) {
        } else {
            onSkyRefreshTokenInvalid();
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        Single.create(new SingleOnSubscribe<RxResponse<Boolean>>() {
            @Override
            public void subscribe(SingleEmitter<RxResponse<Boolean>> it) throws Exception {
                retrofit2.Response<BaseResponse> phoneNoCheckResponse =
                        ApiClient.getUserApi().checkPhoneRegistered(phone).execute();
                // Starts as "not successful, not registered" and is only upgraded when a body
                // arrives. A missing body becomes a failed response carrying the
                // check_account_failed message, so the consumer shows a toast instead of treating
                // the number as unregistered.
                RxResponse<Boolean> response = new RxResponse<>();
                response.setData(false);
                boolean isRegister = false;
                response.setSuccess(false);
                if (phoneNoCheckResponse != null && phoneNoCheckResponse.body() != null) {
                    response.setSuccess(true);
                    // Registered means the body's code is exactly 200; any other code counts as
                    // not registered.
                    isRegister =
                            phoneNoCheckResponse.body().getCode() == 200;
                    response.setData(isRegister);
                } else {
                    response.setMessage(getString(R.string.check_account_failed));
                }
                // An IOException from execute() is thrown out of subscribe, which sends it to the
                // error consumer below instead of to onSuccess.
                it.onSuccess(response);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Consumer<RxResponse<Boolean>>() {
            @Override
            public void accept(final RxResponse<Boolean> response) throws Exception {
                if (!response.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    ToastUtil.show(response.getMessage());
                    return;
                }
                loadingView.setVisibility(View.GONE);
                boolean isRegister = response.getData();
                Logger.debug(TAG, "checkRegisteredForCaptcha, isRegister : " + isRegister);
                // The same result means different things on different pages. On pageFormatChoice
                // the number checked was the target account, so a registered target continues to
                // deviceTransfer. On pageTarget it was the user's own id, so it starts a 60000 ms
                // countdown and sends the code. On any other page nothing follows.
                if (isRegister) {
                    if (currentPage == pageFormatChoice) {
                        deviceTransfer(targetAccountInput.getText().toString());
                    } else if (currentPage == pageTarget) {
                        messageCodeInput.startCountDown(60000L);
                        requestMessageCode();
                    }
                } else {
                    // An unregistered number on pageFormatChoice leaves the user on that page with
                    // a tip; on pageTarget the signed-in account itself is unknown, so the session
                    // is treated as invalid.
                    if (currentPage == pageFormatChoice) {
                        targetTipLayout.setVisibility(View.VISIBLE);
                        targetTipText.setText(R.string.transfer_error_tip_unregister);
                    } else if (currentPage == pageTarget){
                        //当前登录账号不存在
                        onSkyRefreshTokenInvalid();
                    }

                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                loadingView.setVisibility(View.GONE);
                throwable.printStackTrace();
                ToastUtil.show(getString(R.string.check_account_failed));
            }
        });
    }

    /**
     * Local test of the target number before the server is asked: empty shows one tip, a value
     * that is neither 11 digits nor overseas shows another, and only a passing value goes on to
     * checkRegistered.
     */
    private void validateTargetAccount(String phoneNo) {
        if (TextUtils.isEmpty(phoneNo)) {
            targetTipLayout.setVisibility(View.VISIBLE);
            targetTipText.setText(R.string.current_phone_empty);
        } else if (phoneNo.matches("[\\d]{11}")  || DeviceUtils.isOverseas()){
            checkRegistered(phoneNo);
        } else {
            targetTipLayout.setVisibility(View.VISIBLE);
            targetTipText.setText(R.string.current_phone_not_correct);
        }
    }

    /**
     * Loads the camera's cloud storage status and shows it as a toast: a fixed message unless
     * vipStatus is 1, in which case the message includes the expiry date. Failure only hides the
     * loading view and logs.
     */
    private void checkVipExpire(CameraInfo cameraInfo) {
        if (cameraInfo == null) {
            Logger.error(TAG, "checkVipExpire, cameraInfo is null");
        }
        loadingView.setVisibility(View.VISIBLE);
        DeviceInfoLoader.loadDeviceInfo(cameraInfo, new ResultCallback() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // SubscriptionHelper.track receives the callback together with the disposable.
                SubscriptionHelper.track(this, disposable);
            }

            @Override
            public void onResult(VipInfo result) {
                Logger.debug(TAG, "refreshCloudVipExpireInfo, queryVipExpire(), info : " + result.toString());
                loadingView.setVisibility(View.GONE);
                String vipExpireInfo = "未开云存";
                if (result != null && result.getVipStatus() == 1) {
                    vipExpireInfo = "已开云存" + "， info : " + result.getExpireDate();
                }
                ToastUtil.show(vipExpireInfo);
            }

            @Override
            public void onFailed(int code, String data) {
                loadingView.setVisibility(View.GONE);
                Logger.debug(TAG, "refreshCloudVipExpireInfo, onFailed(), msg : " + data);
            }

        });
    }

    /**
     * Refuses a transfer to the account that is already signed in by comparing the target with the
     * id token; any other target goes straight to startTransfer.
     */
    private void deviceTransfer(String targetAccount) {
        Logger.debug(TAG, "deviceTransfer, targetAccount : " + targetAccount);
        if (TextUtils.equals(targetAccount, LoginBusiness2.getInstance().getIdToken())) {
            targetTipLayout.setVisibility(View.VISIBLE);
            targetTipText.setText(R.string.transfer_error_tip_same_id);
        } else {
            startTransfer(targetAccount);
        }
    }

    /**
     * Formats storage on the first selected device and transfers only if the device reports
     * success with code 200; otherwise it stops on the fail page with the format-specific title.
     * The transferring page is shown before the device is contacted, so the user sees progress
     * during the format.
     */
    private void formatSdCardThenTransfer(String targetAccount) {
        loadingTitleText.setText(R.string.transfer_loading_title_format_sd);
        showPage(pageTransferring);
        CameraInfo cameraInfo = selectedDevices.get(0);
        if (cameraInfo == null) {
            Logger.error(TAG, "formatSdCard, cameraInfo is null");
            return;
        }
        // IotDeviceFactory's result is cast to CameraSettings, so the factory must return that
        // type for this camera.
        CameraSettings cameraSettings = (CameraSettings) IotDeviceFactory.createDevice(cameraInfo);
        cameraSettings.formatStorageMedium(new DeviceCallback() {
            @Override
            public boolean callbackOnMainThread() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse response) {
                if (response.isSuccess() && response.getCode() == 200) {
                    startTransfer(targetAccount);
                } else {
                    failTitleText.setText(R.string.transfer_fail_title_format_sd);
                    showPage(pageTransferFail);
                }
            }
        });
    }

    /**
     * Runs only in bulk mode, from initUI. The next button starts disabled because selectedDevices
     * is empty at that point in bulk mode.
     */
    private void initBulkSelectView() {
        Logger.debug(TAG, "initBulkSelectView : listSize : " + (deviceList != null ? deviceList.size() : 0));
        bulkSelectList = findViewById(R.id.bulk_select);
        selectAllText = findViewById(R.id.transfer_select_all);
        selectNextButton = findViewById(R.id.transfer_select_next);
        selectNextButton.setEnabled(false);
        selectNextButton.setOnClickListener(this);
        selectAllText.setOnClickListener(this);

        bulkSelectList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        bulkAdapter = new BulkCheckAdapter();
        bulkSelectList.setAdapter(bulkAdapter);
    }

    /**
     * Fills transferMode, deviceList and selectedDevices from the intent extras written by
     * startBulkMode or startSingleMode. initUI reads transferMode, so this must run before initUI.
     */
    @Override
    protected void getData() {
        if (getIntent() == null) {
        } else {
            Intent data = getIntent();
            transferMode = data.getIntExtra("extra_mode", MODE_BULK);
            // Single mode preselects its one camera. If the id is not found in the session, both
            // lists stay empty and onDescriptionConfirm later shows the device-info error.
            if (transferMode == MODE_SINGLE) {
                String deviceId = data.getStringExtra("extra_iot_id");
                Logger.debug(TAG, "deviceId: " + deviceId);
                CameraInfo cameraInfo = App.getInstance().getSessionHolder().getCameraById(deviceId);
                if (cameraInfo != null) {
                    deviceList.add(cameraInfo);
                    selectedDevices.add(cameraInfo);
                }
            } else {
                for (CameraInfo cameraInfo: App.getInstance().getSessionHolder().getCameras()) {
                    if (cameraInfo == null) {
                        continue;
                    }
                    // Bulk mode offers only cameras for which isStatusOnline() is false, that are
                    // not sub-devices and that support transfer; the contains check skips
                    // duplicates in the session list. Nothing is preselected.
                    if (!cameraInfo.isStatusOnline() && !deviceList.contains(cameraInfo) && !cameraInfo.isSubDevice() && cameraInfo.isTransferSupported()) {
                        deviceList.add(cameraInfo);
                    }
                }
            }
        }
    }

    /**
     * Looks up every view and wires every button. The title, and whether the bulk checklist is
     * built, depend on transferMode, which getData has already set.
     */
    @Override
    protected void initUI() {
        pageFlipper = findViewById(R.id.view_transfer_flipper);
        titleView = findViewById(R.id.view_title);
        if (transferMode == MODE_BULK) {
            titleView.setTitle(getString(R.string.setting_device_transfer_bulk));
            initBulkSelectView();
        } else if (transferMode == MODE_SINGLE) {
            titleView.setTitle(getString(R.string.setting_device_transfer));
        }
        loadingView = findViewById(R.id.view_loading);
            messageCodeInput = findViewById(R.id.view_message_code_input);
            verifyTipLayout = findViewById(R.id.verify_tip_layout);
            verifyTipText = findViewById(R.id.verify_tip);
            targetTipLayout = findViewById(R.id.view_target_tip_layout);
            targetTipText = findViewById(R.id.view_transfer_target_tip);
            userAccountText = findViewById(R.id.view_user_account);
            targetAccountInput = findViewById(R.id.view_target_account);
            userVerifyNextButton = findViewById(R.id.view_transfer_user_verify_next);
            loadingTitleText = findViewById(R.id.view_transfer_loading_title);
            loadingHintText = findViewById(R.id.view_transfer_loading_hint);
            backgroundExecutionText = findViewById(R.id.view_transfer_background_execution);
            failTitleText = findViewById(R.id.view_transfer_fail_title);
            // Disabled until requestMessageCode sees a 200, so the code check cannot be pressed
            // before a code was sent.
            userVerifyNextButton.setEnabled(false);
            userAccountText.setText(LoginBusiness2.getInstance().getIdToken());
            findViewById(R.id.view_transfer_description_confirm).setOnClickListener(this);
            findViewById(R.id.view_transfer_format_clear).setOnClickListener(this);
            findViewById(R.id.view_transfer_format_save).setOnClickListener(this);
            findViewById(R.id.view_transfer_cloud_cancel).setOnClickListener(this);
            findViewById(R.id.view_transfer_format_next).setOnClickListener(this);
            findViewById(R.id.view_transfer_user_verify_next).setOnClickListener(this);
            findViewById(R.id.view_transfer_start).setOnClickListener(this);
            findViewById(R.id.view_transfer_cancel).setOnClickListener(this);
            findViewById(R.id.view_transfer_next).setOnClickListener(this);
            findViewById(R.id.view_transfer_success_exit).setOnClickListener(this);
            findViewById(R.id.view_transfer_success_check).setOnClickListener(this);
            loginLimitView = findViewById(R.id.view_login_limit);

        // Sending a code first checks that the signed-in account is registered; checkRegistered
        // then starts the countdown and the request only when the current page is pageTarget.
        messageCodeInput.setSendMessageCodeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                checkRegistered(LoginBusiness2.getInstance().getIdToken());
            }
        });
        showPage(pageDescription);
    }

    /**
     * Leaves the description page. Bulk mode always goes to the format choice. Single mode goes
     * there only when isNeedShowSDFormatUI holds for its camera, and otherwise skips to
     * pageUserVerify.
     */
    private void onDescriptionConfirm() {
        if (transferMode == MODE_SINGLE) {
            loadingView.setVisibility(View.VISIBLE);
            if (selectedDevices == null || selectedDevices.size() <= 0) {
                loadingView.setVisibility(View.INVISIBLE);
                ToastUtil.show(getString(R.string.error_request_device_info));
                return;
            }
            final CameraInfo camera = selectedDevices.get(0);
            // A cached device state lets the choice be made at once; without one, the properties
            // are loaded first and the same choice is made in the callback.
            if (camera.getIpcState() != null) {
                loadingView.setVisibility(View.INVISIBLE);
                if (isNeedShowSDFormatUI(camera)) {
                    showPage(pageFormatSd);
                } else {
                    showPage(pageUserVerify);
                }
            } else {
                DevicePropertyLoader.getInstance().loadProperty(camera, new DevicePropertyLoader.PropertyCallback() {
                    @Override
                    public void onLoaded(@NonNull DeviceProperty devProp) {
                        loadingView.setVisibility(View.INVISIBLE);
                        // The decision reads camera.getIpcState() again rather than devProp, so it
                        // sees the new state only if the loader has stored it on the camera.
                        if (isNeedShowSDFormatUI(camera)) {
                            showPage(pageFormatSd);
                        } else {
                            showPage(pageUserVerify);
                        }
                    }
                    @Override
                    public void onFailed() {
                        Log.w(TAG, "initDevicePropertyValue() onFailed");
                        ToastUtil.show(getString(R.string.error_request_device_info));
                        loadingView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        } else {
            showPage(pageFormatSd);
        }

    }

    /**
     * True only when the cached state is a DeviceProperties whose storage status value is 1 or 82.
     * A null camera, a missing state, another property type or a missing storage status all give 0
     * and therefore false.
     */
    private boolean isNeedShowSDFormatUI(CameraInfo cameraInfo) {
        boolean needUpdateUI = false;
        if (cameraInfo == null) {
            Logger.error(TAG, "isNeedShowSDFormatUI, cameraInfo is null");
            return needUpdateUI;
        }
        int sdCardState = 0;
        DeviceProperty property = cameraInfo.getIpcState();
        if (property != null && DeviceTypeChecker.isDeviceProperties(property)) {
            DeviceProperties devProp = (DeviceProperties) property;
            if(devProp.getStorageStatus() != null) {
                sdCardState = devProp.getStorageStatus().getValue();
            }
        }
        if(sdCardState == 1 || sdCardState == 82) {
            needUpdateUI = true;
        }
        return needUpdateUI;
    }
    /**
     * Sends an SMS code to the signed-in account after the same empty and 11-digit or overseas
     * check as the other requests. Only a 200 reply enables the verify button; the countdown
     * started by checkRegistered is stopped on any failure so that the user can ask again.
     */
    private void requestMessageCode() {
        final String phoneNo = LoginBusiness2.getInstance().getIdToken();
        Logger.debug(TAG, "requestMessageCode,  phoneNo : " + phoneNo);
        if (TextUtils.isEmpty(phoneNo)) {
            onSkyRefreshTokenInvalid();
            return;
        }
        if (phoneNo.matches("[\\d]{11}")  || DeviceUtils.isOverseas()) {
        } else {
            onSkyRefreshTokenInvalid();
            return;
        }
        Observable.create(new ObservableOnSubscribe<ApiResponse>() {

            @Override
            public void subscribe(ObservableEmitter<ApiResponse> emiter) throws Exception {
                final JsonObject captchaBody = new JsonObject();
                    {
                        captchaBody.addProperty("phone", phoneNo);
                        captchaBody.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
                    }
                Call<ApiResponse> call = ApiClient.getUserApi().sendCaptcha(RequestBodies.create(captchaBody));
                // Fallback reply holding only the HTTP status. When the body is empty but the call
                // completed, it is emitted instead, so HTTP 200 with no body still enables the
                // verify button, while HTTP 500 with no body falls into the generic error branch.
                ApiResponse bfResponse = new ApiResponse();
                ApiResponse response = null;
                // An IOException is only printed. The fallback is still emitted without a code
                // set, so a network failure reaches onNext and its else branch instead of onError.
                try {
                    Response<ApiResponse> res = call.execute();
                    response = res.body();
                    bfResponse.setCode(res.code());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (emiter.isDisposed()) {
                    Logger.warn(TAG, "captcha request been disposed");
                    return;
                }
                if (response == null) {
                    emiter.onNext(bfResponse);
                } else {
                    emiter.onNext(response);
                }
                emiter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ApiResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(ApiResponse response) {

                String msg = "";
                // 11204 shows a busy message. 11144 shows the wait limit, with the same 60-second
                // default and waitTime parse as in verifyMessageCode, and returns before the
                // toast. 200 enables the verify button. Anything else shows the server message, or
                // failure_send_message_code when that is empty, both passed through ErrorMessages.
                if (11204 == response.getCode()) {
                    msg = ErrorMessages.getMessage(response.getCode(), getString(R.string.failure_business_busy));
                } else if (11144 == response.getCode()) {
                    int leftInSec = 60;
                    if (response.getLimitInfo() != null) {
                        try {
                            leftInSec = Integer.valueOf(response.getLimitInfo().getWaitTime());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    loadingView.setVisibility(View.INVISIBLE);
                    messageCodeInput.stopCountDown();
                    loginLimitView.showLimit(leftInSec * 1000);//将秒转成毫秒
                    return;
                } else if (200 == response.getCode()) {
                    if (200 == response.getCode()) {
                        userVerifyNextButton.setEnabled(true);
                    }
                    return;

                } else {
                    msg = ErrorMessages.getMessage(response.getCode(), TextUtils.isEmpty(response.getMessage()) ? getString(R.string.failure_send_message_code) : response.getMessage());
                }
                // Reached only by the busy and generic error branches; it stops the countdown so
                // the send button can be used again.
                ToastUtil.show(msg);
                messageCodeInput.stopCountDown();
            }

            @Override
            public void onError(Throwable e) {
                // Only errors other than an IOException from execute() reach this callback.
                Logger.error(TAG, "onError :" + e.getMessage());
                e.printStackTrace();
                ToastUtil.show(getString(R.string.failure_send_message_code));
                messageCodeInput.stopCountDown();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Bulk mode needs no device id; getData collects the eligible cameras itself.
     */
    public static void startBulkMode(Context context) {
        Intent intent = new Intent(context, SettingDeviceTransferActivity.class);
        intent.putExtra("extra_mode", MODE_BULK);
        context.startActivity(intent);
    }

    /**
     * The iot id written here is what getData looks up in the session holder; the extra keys must
     * match the ones getData reads.
     */
    public static void startSingleMode(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, SettingDeviceTransferActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra("extra_mode", MODE_SINGLE);
        context.startActivity(intent);
    }

    /**
     * Sends one transfer request for every selected device and its sub-devices, then shows the
     * success or fail page. The loading text and the background-execution note depend on the mode
     * and are set before the transferring page is shown.
     */
    private void startTransfer(String targetAccount) {
        if (transferMode == MODE_BULK) {
            loadingTitleText.setText(R.string.transfer_loading_title_bulk);
            loadingHintText.setText(R.string.transfer_loading_hint_bulk);
            backgroundExecutionText.setVisibility(View.VISIBLE);
        } else if (transferMode == MODE_SINGLE) {
            loadingTitleText.setText(R.string.transfer_loading_title);
            loadingHintText.setText(R.string.transfer_loading_hint);
            backgroundExecutionText.setVisibility(View.GONE);
        }
        showPage(pageTransferring);
        Logger.debug(TAG, "startTransfer, targetAccount : " + targetAccount);
        Single.create(new SingleOnSubscribe<BaseResponse>() {
            @Override
            @SuppressLint("CheckResult")
            public void subscribe(SingleEmitter<BaseResponse> it) throws Exception {
                SkyService skyService = ApiClient.getSkyService();
                JsonArray deiviceList = new JsonArray();
                BaseResponse baseResponseInfo = new BaseResponse();
                // Builds one entry per selected device with a "subDevices" array. For example, two
                // selected cameras, the first with three children, give a "deviceInfos" array of
                // two objects whose subDevices arrays hold three entries and zero or more fetched
                // entries.
                for (int i = 0; i < selectedDevices.size(); i++) {
                    CameraInfo parentCameraInfo = selectedDevices.get(i);
                    JsonArray deviceArray = new JsonArray();
                    // With no child cameras cached, the sub-devices are fetched from the server
                    // with a blocking call (second argument 64). This is acceptable only because
                    // subscribe runs on an io thread.
                    if (parentCameraInfo.getChildCameras() == null || parentCameraInfo.getChildCameras().size() == 0) {
                        List<DeviceInfo2> deviceTransferListData = DeviceApi.getSubDevices(parentCameraInfo.getIotId(), 64);
                        if (deviceTransferListData != null && !deviceTransferListData.isEmpty()){
                            for (DeviceInfo2 deviceInfo2 : deviceTransferListData) {
                                if (deviceInfo2 == null) {
                                    continue;
                                }
                                JsonObject tempObject = new JsonObject();
                                tempObject.addProperty("productKey", deviceInfo2.getProductKey());
                                tempObject.addProperty("deviceKey", deviceInfo2.getDeviceKey());
                                tempObject.addProperty("iotid", deviceInfo2.getIotId());
                                // Each sub-device entry carries the parent's display name as its
                                // nickname, not a name of its own.
                                tempObject.addProperty("deviceNickname", parentCameraInfo.getDisplayName());
                                deviceArray.add(tempObject);
                            }
                        }
                    } else {
                        // SparseArray keys need not be 0..n-1, so each child is read through
                        // keyAt(j) instead of by index.
                        SparseArray<CameraInfo> deviceTransferList = parentCameraInfo.getChildCameras();
                        for (int j = 0; j < deviceTransferList.size(); j++) {
                            CameraInfo cameraInfo = deviceTransferList.get(deviceTransferList.keyAt(j));
                            if (cameraInfo == null) {
                                continue;
                            }
                            JsonObject tempObject = new JsonObject();
                            tempObject.addProperty("productKey", cameraInfo.getProductKey());
                            tempObject.addProperty("deviceKey", cameraInfo.getDeviceName());
                            tempObject.addProperty("iotid", cameraInfo.getIotId());
                            tempObject.addProperty("deviceNickname", parentCameraInfo.getDisplayName());
                            deviceArray.add(tempObject);
                        }
                    }
                    JsonObject parentDeviceCameraInfo = new JsonObject();
                    parentDeviceCameraInfo.addProperty("productKey", parentCameraInfo.getProductKey());
                    parentDeviceCameraInfo.addProperty("deviceKey", parentCameraInfo.getDeviceName());
                    parentDeviceCameraInfo.addProperty("iotid", parentCameraInfo.getIotId());
                    parentDeviceCameraInfo.addProperty("deviceNickname", parentCameraInfo.getDisplayName());
                    parentDeviceCameraInfo.add("subDevices", deviceArray);
                    deiviceList.add(parentDeviceCameraInfo);
                }

                final JsonObject jsonObject = new JsonObject();
                    {
                        jsonObject.addProperty("targetPhone", targetAccount);
                        jsonObject.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
                        // The SD-format choice travels with the transfer request; storage transfer
                        // is always sent as false.
                        jsonObject.addProperty("isFormatTFCard", formatSdCardFlag);
                        jsonObject.addProperty("isTransferStorage", false);
                        jsonObject.add("deviceInfos", deiviceList);
                    }

                Logger.debug(TAG, "deviceTransfer , jsonObject : " + jsonObject.toString());
                retrofit2.Response<BaseResponse> baseResponse = skyService.transferDevice(RequestBodies.create(jsonObject)).execute();
                // A missing body emits the fresh BaseResponse instead, so the consumer still runs
                // and chooses a page from it. An IOException from execute() goes to the error
                // consumer.
                if (baseResponse != null && baseResponse.body() != null) {
                    baseResponseInfo = baseResponse.body();
                }
                it.onSuccess(baseResponseInfo);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Consumer<BaseResponse>() {
            @Override
            public void accept(BaseResponse baseResponseInfo) throws Exception {
                Logger.debug(TAG, "baseResponseInfo : " + baseResponseInfo.toString());
                // Starts as the fail page and becomes the success page only when isSuccess() is
                // true and the code is 200.
                int page = pageTransferFail;
                if (baseResponseInfo.isSuccess() && 200 == baseResponseInfo.getCode()) {
                    // Bulk success offers exit and view-log buttons with no hint text; single
                    // success hides both buttons and shows a hint instead.
                    if (transferMode == MODE_BULK) {
                        ((TextView) findViewById(R.id.view_transfer_success_title)).setText(R.string.transfer_success_title_bulk);
                        ((TextView) findViewById(R.id.view_transfer_success_hint)).setText("");

                        findViewById(R.id.view_transfer_success_exit).setVisibility(View.VISIBLE);
                        findViewById(R.id.view_transfer_success_check).setVisibility(View.VISIBLE);
                    } else if (transferMode == MODE_SINGLE) {
                        ((TextView) findViewById(R.id.view_transfer_success_title)).setText(R.string.transfer_success_title);
                        ((TextView) findViewById(R.id.view_transfer_success_hint)).setText(R.string.transfer_success_hint);

                        findViewById(R.id.view_transfer_success_exit).setVisibility(View.GONE);
                        findViewById(R.id.view_transfer_success_check).setVisibility(View.GONE);
                    }
                    page = pageTransferSuccess;
                } else {
                    failTitleText.setText(R.string.transfer_fail_title_transfer_device);
                }
                showPage(page);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A thrown error lands on the same fail page and title as a rejected reply.
                failTitleText.setText(R.string.transfer_fail_title_transfer_device);
                showPage(pageTransferFail);
                throwable.printStackTrace();
                Logger.debug(TAG, "startTransfer, accept : " + throwable.toString());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back follows the forward flow in reverse for the current mode. The description,
        // transferring and fail pages close the activity, and the success page goes to
        // HomeActivity. Pages not listed here do nothing on back.
        switch (currentPage) {
            case pageTransferFail:
            case pageTransferring:
            case pageDescription:
                finish();
                break;
            case pageFormatChoice:
                showPage(pageTarget);
                break;
            case pageTransferSuccess:
                HomeActivity.startWithBannerDefault(this, true);
                break;
            case pageUserVerify:
                // In single mode, back from user verify returns to the description when the format
                // page was skipped on the way in (no device, or isNeedShowSDFormatUI false); bulk
                // mode always returns to the format page.
                if (transferMode == MODE_SINGLE && (selectedDevices == null || selectedDevices.size() <= 0 || !isNeedShowSDFormatUI(selectedDevices.get(0)))) {
                    showPage(pageDescription);
                } else {
                    showPage(pageFormatSd);
                }
                break;
            case pageFormatSd:
                showPage(pageDescription);
                break;
            case pageTarget:
                // Single mode reaches pageTarget from user verify, bulk mode from the checklist,
                // so back returns along the same path.
                if (transferMode == MODE_SINGLE) {
                    showPage(pageUserVerify);
                } else if (transferMode == MODE_BULK) {
                    showPage(pageBulkSelect);
                }
                break;
            case pageBulkSelect:
                showPage(pageUserVerify);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData runs before setContentView so that the mode and the device lists are ready
        // before the views are built.
        getData();
        setContentView(R.layout.activity_camera_setting_device_transfer);
    }

    /**
     * The only place that changes pages; it keeps currentPage equal to the flipper's displayed
     * child so that onBackPressed and checkRegistered can branch on it.
     */
    private void showPage(int pageId) {
        Logger.debug(TAG, "upDateUIPage, newPage: " + pageId + ", currentPage : " + currentPage);
        // Repeating the current page is a no-op, so the flipper is not reset needlessly.
        if (currentPage == pageId) {
            return;
        }
        currentPage = pageId;
        pageFlipper.setDisplayedChild(pageId);
    }

    /**
     * Alternates between selecting all devices and selecting none. For example, with three listed
     * devices the first press selects all three and the label turns to cancel; the next press
     * clears them and the label reads check_all again. Every row is rebound so that the checkboxes
     * follow.
     */
    private void toggleSelectAll() {
        selectedDevices.clear();
        if (selectAllFlag) {
            selectedDevices.addAll(deviceList);
        }
        bulkAdapter.notifyDataSetChanged();
        selectAllFlag = !selectAllFlag;
        selectAllText.setText(selectAllFlag ? R.string.check_all : R.string.cancel);
        updateNextButton();
    }

    /**
     * selectNextButton exists only after initBulkSelectView, so this is reached only from the
     * adapter and toggleSelectAll, which are used only in bulk mode.
     */
    public void updateNextButton() {
        selectNextButton.setEnabled(!selectedDevices.isEmpty());
    }

    @Override
    public void onClick(View view) {
        // Single handler for every button wired in initUI and initBulkSelectView, keyed by view
        // id.
        switch (view.getId()) {
            case R.id.view_transfer_cancel:
            case R.id.view_transfer_cloud_cancel:
                finish();
                break;
            case R.id.view_transfer_format_next:
                // The next button goes to the device checklist in bulk mode and straight to
                // pageTarget in single mode.
                if (transferMode == MODE_BULK) {
                    showPage(pageBulkSelect);
                } else if (transferMode == MODE_SINGLE) {
                    showPage(pageTarget);
                }
                break;
            case R.id.view_transfer_next: {
                HomeActivity.startWithBannerDefault(this, true);
                break;
            }
            case R.id.view_transfer_user_verify_next:
                verifyMessageCode();
                break;
            case R.id.transfer_select_next:
                showPage(pageTarget);
                break;
            case R.id.view_transfer_start:
                // The transfer starts only after validateTargetAccount and checkRegistered accept
                // the typed target and deviceTransfer rules out the user's own account.
                validateTargetAccount(targetAccountInput.getText().toString());
                break;
            case R.id.view_transfer_description_confirm:
                onDescriptionConfirm();
                break;
            case R.id.view_transfer_format_clear:
                // Both format buttons go on to user verify; they differ only in the flag later
                // sent as "isFormatTFCard".
                formatSdCardFlag = true;
                showPage(pageUserVerify);
                break;
            case R.id.view_transfer_format_save:
                formatSdCardFlag = false;
                showPage(pageUserVerify);
                break;
            case R.id.view_transfer_success_exit:
                HomeActivity.startWithBannerDefault(this, true);
                break;
            case R.id.view_transfer_success_check:
                DeviceTransferLogActivity.start(this);
                break;
            case R.id.transfer_select_all:
                toggleSelectAll();
                break;
        }
    }
}
