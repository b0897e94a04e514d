/*
 * Lets the user pick or type a nickname for one camera or a batch of cameras and pushes it to the
 * server, one rename request per device. The launch intent, built by startSingleRename or
 * startBatchRename, selects the mode, and in single mode the device's child devices are fetched
 * and renamed too. Each batch runs on an IO thread, where a CountDownLatch sized to the request
 * count blocks until every RenameCallback has counted down once, while the shared renameFailed
 * flag collects any failure. The result comes back on the main thread, which either shows a
 * failure hint or closes the screen, and each successful rename also updates the cached camera
 * info and saves its cover config.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.config.DeviceConfig;
import com.zennetra.picamera.device.DeviceInfo2;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.request.api.DeviceApi;
import com.zennetra.picamera.rename.DeviceNameParam;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TitleView;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 设置设备自定义名称
 */
public class RenamedDeviceActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RenamedDeviceActivity";
    public static final int RENAME_TYPE_SINGLE = 1;
    public static final int RENAME_TYPE_LIST = 2;
    private FlexboxLayout recommendContainer;
    private String[] recommendNames;
    private TitleView titleView;
    private EditText nameInput;
    private View clearButton;
    private TextView emptyHintView;
    private LoadingView loadingView;
    /**
     * Target device in single mode; it stays null in batch mode.
     */
    private String iotId = null;
    private int renameType = RENAME_TYPE_SINGLE;
    /**
     * Devices to rename in batch mode; it stays null in single mode.
     */
    private ArrayList<String> iotIdList = null;
    /**
     * Set false at the start of each batch and true by any timeout, failed request or non-200
     * response; the callbacks and the batch thread share it, and no success path sets it back to
     * false.
     */
    private boolean renameFailed = false;

    /**
     * Reads the launch extras written by the start helpers, picks the mode, and fills the input
     * with the current nickname with the cursor at its end. A missing extra_rename_type defaults
     * to single mode.
     */
    @Override
    protected void getData() {
        Intent intent = getIntent();
        String deviceNickname = intent.getStringExtra("extra_device_nickname");
        renameType = intent.getIntExtra("extra_rename_type", RENAME_TYPE_SINGLE);
        if (renameType == RENAME_TYPE_LIST) {
            iotIdList = intent.getStringArrayListExtra("extra_iot_list");
            // In batch mode the incoming nickname is sent to every listed device right away,
            // before the empty-name fallback below, so the requests carry the extra exactly as
            // received.
            setDefaultNames(iotIdList, deviceNickname);
        } else {
            iotId = intent.getStringExtra("extra_iot_id");
        }

        // A null or empty nickname is replaced in the input by the localized default camera name.
        if (TextUtils.isEmpty(deviceNickname)) {
            deviceNickname = getString(R.string.my_camera);
        }
        nameInput.setText(deviceNickname);
        nameInput.setSelection(nameInput.getText().length());
    }

    /**
     * Renames every listed device to the given nickname in the background; the outcome is only
     * logged and the UI is not touched.
     */
    private void setDefaultNames(List<String> deviceIdList, String deviceNickname) {
        Observable
                .create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        renameFailed = false;
                        // One count per device: each RenameCallback counts down exactly once on
                        // success, failure or timeout, so await returns after every request has
                        // answered. An empty list gives a zero count, and await returns at once
                        // with no failure.
                        CountDownLatch countDownLatch = new CountDownLatch(deviceIdList.size());
                        for (String deviceId : deviceIdList) {
                            sendRenameRequest(deviceId, deviceNickname, new RenameCallback(deviceId, deviceNickname, countDownLatch));
                        }
                        countDownLatch.await();
                        // Emitted only after the await, so the flag reflects every response.
                        emitter.onNext(renameFailed);
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Logger.error(TAG, "setDefaultName onError:" + e.toString());
                    }

                    @Override
                    public void onComplete() {
                        Logger.info(TAG, "setDefaultName onComplete:" + renameFailed);
                    }
                });
    }

    public static void startSingleRename(Context context, String iotId, String deviceNickname) {
        Intent intent = new Intent(context, RenamedDeviceActivity.class);
        intent.putExtra("extra_rename_type", RENAME_TYPE_SINGLE);
        intent.putExtra("extra_iot_id", iotId);
        intent.putExtra("extra_device_nickname", deviceNickname);
        context.startActivity(intent);
    }

    public static void startBatchRename(Context context, ArrayList<String> iotList, String deviceNickname) {
        Intent intent = new Intent(context, RenamedDeviceActivity.class);
        intent.putExtra("extra_rename_type", RENAME_TYPE_LIST);
        intent.putStringArrayListExtra("extra_iot_list", iotList);
        intent.putExtra("extra_device_nickname", deviceNickname);
        context.startActivity(intent);
    }

    /**
     * Batch counterpart of updateDeviceName: shows the loading view and renames each listed device
     * with the same latch scheme as setDefaultNames. Then, on the main thread, it hides the
     * loading view and either shows the failure hint or closes the screen.
     */
    private void updateDeviceListNames(List<String> deviceIdList, String newName) {
        loadingView.setVisibility(View.VISIBLE);
        Observable
               .create(new ObservableOnSubscribe<Boolean>() {
                   @Override
                   public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        renameFailed = false;
                        CountDownLatch countDownLatch = new CountDownLatch(deviceIdList.size());
                        for (String deviceId : deviceIdList) {
                            sendRenameRequest(deviceId, newName, new RenameCallback(deviceId, newName, countDownLatch));
                        }
                        countDownLatch.await();

                        emitter.onNext(renameFailed);
                        emitter.onComplete();
                   }
               })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        Logger.info(TAG, "updateDeviceListName:" + renameFailed);
                        loadingView.setVisibility(View.GONE);

                        // Reads the shared field directly; the value emitted to onNext is ignored.
                        if (renameFailed) {
                            emptyHintView.setText(R.string.setting_failed);
                            emptyHintView.setVisibility(View.VISIBLE);
                        } else {
                            // Closes the screen only when isStartedState() reports true, so a
                            // result that arrives outside that state leaves the activity open.
                            if (isStartedState()) {
                                finish();
                            }
                        }
                    }
                });
    }

    /**
     * Single-mode rename: fetches the device's child devices on an IO thread, then renames the
     * parent and every child to the same name. It waits on one latch for all of these requests
     * before reporting on the main thread.
     */
    private void updateDeviceName(final String iotId, final String newName) {
        loadingView.setVisibility(View.VISIBLE);

        Observable
                .create(new ObservableOnSubscribe<List<DeviceInfo2>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<DeviceInfo2>> emitter) throws Exception {
                        List<DeviceInfo2> childDeviceList = DeviceApi.getChildDevices(iotId, 0x40);
                        emitter.onNext(childDeviceList);
                        emitter.onComplete();
                    }
                })
                .map(new Function<List<DeviceInfo2>, Boolean>() {
                    @Override
                    public Boolean apply(List<DeviceInfo2> childDeviceList) throws Exception {
                        int deviceSize = childDeviceList.size();
                        // One count for the parent plus one per child. For example, 3 children
                        // give a count of 4, and await returns only after all 4 callbacks have
                        // counted down.
                        CountDownLatch countDownLatch = new CountDownLatch(deviceSize + 1);
                        // Reset before any request is sent, so a failure from an earlier attempt
                        // does not carry over.
                        renameFailed = false;
                        sendRenameRequest(iotId, newName, new RenameCallback(iotId, newName, countDownLatch));
                        for (DeviceInfo2 deviceInfo2 : childDeviceList) {
                            sendRenameRequest(deviceInfo2.getIotId(), newName, new RenameCallback(deviceInfo2.getIotId(), newName, countDownLatch));
                        }
                        countDownLatch.await();
                        Logger.debug(TAG, "updateDeviceName:" + renameFailed);
                        return renameFailed;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean renameResult) throws Exception {
                        Logger.info(TAG, "updateDeviceName:" + renameFailed);
                        loadingView.setVisibility(View.GONE);
                        // renameResult is true when any request failed; the failure hint is then
                        // shown and the screen stays open for another try.
                        if (renameResult) {
                            emptyHintView.setText(R.string.setting_failed);
                            emptyHintView.setVisibility(View.VISIBLE);
                        } else {
                            if (isStartedState()) {
                                finish();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // A failed child lookup or an interrupted wait ends here: the loading view is
                    // hidden but no hint is shown.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.info(TAG, "updateDeviceName, onError:");
                        throwable.printStackTrace();
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Builds one nickname request for a single device and hands it to the request builder; the
     * callback receives the outcome.
     */
    private void sendRenameRequest(String deviceId, String newName, RequestCallback<DeviceNameParam, Object> callback) {
        RequestBuilder2<DeviceNameParam, Object> requestBuilder = new RequestBuilder2<DeviceNameParam, Object>();
        DeviceNameParam requestParam = new DeviceNameParam();
        requestParam.setIotId(deviceId);
        requestParam.setNickName(newName);
        requestBuilder.setRequest(requestParam);
        requestBuilder.execute(callback);
    }

    /**
     * Routes the name to the batch path or the single path, based on the mode read from the launch
     * intent.
     */
    private void submitName(String newName) {
        if (renameType == RENAME_TYPE_LIST) {
            updateDeviceListNames(iotIdList, newName);
        } else {
            updateDeviceName(iotId, newName);
        }
    }

    /**
     * Stores a new nickname for a cached camera on an IO thread: it updates the device info, then
     * writes the name into the camera's cover config and saves it. Unknown ids are skipped, and
     * errors are only printed.
     */
    private void updateCachedName(final String iotId, final String newName) {
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                CameraInfo cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
                if (cameraInfo != null) {
                    cameraInfo.getDeviceInfo().setNickName(newName);

                    DeviceConfig cachedCover = cameraInfo.getCover();
                    cachedCover.setNickName(newName);
                    cachedCover.save();
                }
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    @Override
    protected void initUI() {
        titleView = findViewById(R.id.view_title);
        recommendContainer = findViewById(R.id.view_recommend_name);
        nameInput = findViewById(R.id.view_device_name);
        emptyHintView = findViewById(R.id.view_empty_hint);
        loadingView = findViewById(R.id.view_loading);
        clearButton = findViewById(R.id.view_clear_device_name);
        clearButton.setOnClickListener(this);

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while there is text, and any typing also hides a
                // hint left by an earlier validation or failure.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    emptyHintView.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The focused input is start-aligned for editing; when focus is lost the text is
                // centered and the soft keyboard is dismissed.
                if (hasFocus) {
                    nameInput.setHint("");
                    nameInput.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                } else {
                    nameInput.setHint("");
                    nameInput.setGravity(Gravity.CENTER);

                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nameInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        titleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The title's right text acts as the save action: empty input shows the empty-name hint,
        // text that fails the pattern shows the naming-rules hint, and only a match is submitted.
        titleView.setOnRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString();
                if (!TextUtils.isEmpty(name)) {
                    // Allows 1 to 16 characters, each an ASCII letter, digit, @, hyphen,
                    // parenthesis, whitespace or a character in U+4E00 to U+9FA5. For example,
                    // "Cam-1 (Hall)" passes, while "Cam_1" fails on the underscore and a
                    // 17-character name fails on length.
                    if (name.matches("[A-Za-z0-9@\\-()\\s\\u4e00-\\u9fa5]{1,16}")) {
                        submitName(name);
                    } else {
                        emptyHintView.setText(R.string.naming_requirements);
                        emptyHintView.setVisibility(View.VISIBLE);
                    }
                } else {
                    emptyHintView.setText(R.string.name_not_allow_empty);
                    emptyHintView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Depends on recommendNames having been loaded in onCreate.
        addRecommendNames();
    }

    /**
     * Adds one tappable wrap-content chip per name in recommendNames to the flex container, styled
     * by the selector color and background resources; tapping a chip copies its text into the
     * input.
     */
    public void addRecommendNames() {
        for (String name : recommendNames) {
            TextView nameItemView = new TextView(this);
            nameItemView.setText(name);
            nameItemView.setGravity(Gravity.CENTER);
            ColorStateList textColor = getResources().getColorStateList(R.color.recommend_name_item_text_selector);
            nameItemView.setTextColor(textColor);
            nameItemView.setBackgroundResource(R.drawable.recommend_name_item_bg_selector);
            int padding = getResources().getDimensionPixelSize(R.dimen.lazydimen_50);
            int padding_v = getResources().getDimensionPixelSize(R.dimen.lazydimen_17);
            nameItemView.setPadding(padding, padding_v, padding, padding_v);

            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                    FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
            nameItemView.setLayoutParams(params);

            nameItemView.setOnClickListener(recommendClickListener);

            recommendContainer.addView(nameItemView);
        }
    }

    private View.OnClickListener recommendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Replaces the input text and moves the cursor to the end, which also makes the text
            // watcher show the clear button.
            if (v instanceof TextView) {
                nameInput.setText(((TextView) v).getText());
                nameInput.setSelection(nameInput.getText().length());
            }
        }
    };

    /**
     * Handles the clear button and the complete button. Unlike the title save action, the complete
     * path checks only for an empty name, not the name pattern.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_clear_device_name:
                nameInput.setText("");
                break;

            case R.id.view_complete:
                String name = nameInput.getText().toString();
                if (!TextUtils.isEmpty(name)) {
                    submitName(name);
                } else {
                    // Shows the hint view with whatever text it last held.
                    emptyHintView.setVisibility(View.VISIBLE);
                }
                break;

            default:
                Logger.debug(TAG, "onClick: default");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recommendNames = getResources().getStringArray(R.array.recommend_device_name);
        setContentView(R.layout.activity_camera_renamed_device);

        // Runs after setContentView and writes to nameInput, so the views must already be bound by
        // this point.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Per-device request callback: on every outcome it counts the shared latch down exactly once,
     * and it sets renameFailed on timeout, on request failure or on a non-200 response.
     */
    private class RenameCallback implements RequestCallback<DeviceNameParam, Object> {

        private String deviceId = null;
        private String newName = null;
        private CountDownLatch countDownLatch = null;

        public RenameCallback(String deviceId, String newName, CountDownLatch latch) {
            this.deviceId = deviceId;
            this.newName = newName;
            this.countDownLatch = latch;
        }

        @Override
        public Class<Object> getResponseClass() {
            return Object.class;
        }

        @Override
        public boolean isCancelable() {
            return false;
        }

        @Override
        public void onTimeout(RequestTask<DeviceNameParam> requestTask) {
            Logger.debug(TAG, "rename onTimeout: " + deviceId);
            renameFailed = true;
            countDownLatch.countDown();
        }

        @Override
        public void onFailed(RequestTask<DeviceNameParam> requestTask, Exception e) {
            Logger.debug(TAG, "rename onFailed: " + deviceId);
            renameFailed = true;
            countDownLatch.countDown();
        }

        @Override
        public void onSuccess(RequestTask<DeviceNameParam> requestTask, ApiResponse<Object> responseData) {
            // Only code 200 counts as success. The in-memory device info is updated here at once,
            // and updateCachedName then repeats that update and saves the cover config in the
            // background.
            if (responseData.getCode() == 200) {
                // 更新缓存的设备信息
                CameraInfo cameraInfo = App.getInstance().getSessionHolder().getCameraById(deviceId);
                if (cameraInfo != null && cameraInfo.getDeviceInfo() != null) {
                    cameraInfo.getDeviceInfo().setNickName(newName);
                }

                updateCachedName(deviceId, newName);
            } else {
                renameFailed = true;
            }
            // Counted down on both branches, so the waiting batch thread is released whatever the
            // response code.
            countDownLatch.countDown();
        }
    }

}
