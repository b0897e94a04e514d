/*
 * Lets the user name a device and sends that name to the device given by the iotId extra and to
 * every device in its relation list. On creation it fetches the relation list on an io thread,
 * picks a default name from the list size, and sends one rename request per device. It then waits
 * on a per-batch CountDownLatch that each RenameCallback counts down once. The Complete button
 * checks the typed text and runs the same batch through renameDevice, which first waits on
 * defaultNameDone so the two batches never overlap. Both batches share nameUpdateFailed, and
 * successful callbacks update the session's CameraInfo and save the name through saveDeviceName.
 */
package com.zennetra.picamera.newcamera.common;

import android.content.Context;
import android.content.Intent;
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
import com.zennetra.picamera.rename.DeviceNameParam;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.request.api.DeviceApi;
import com.zennetra.picamera.view.LoadingView;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Implements OnClickListener for the clear and complete buttons only; the recommendation chips use
 * the separate recommendClickListener.
 */
public class NamedDeviceActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "NamedDeviceActivity";
    /**
     * Intent extra key that launch sets and getData reads.
     */
    public static final String EXTRA_IOT_ID = "iotId";
    public static final String EXTRA_DEVICE_NAME = "device_name";

    private View clearButton;
    private View completeButton;
    private EditText deviceNameEdit;
    private FlexboxLayout recommendNameLayout;
    private TextView emptyHint;//错误提示
    private LoadingView loadingView;

    private String iotId;
    /**
     * Loaded from R.array.recommend_device_name in onCreate; addRecommendNames adds one chip per
     * entry.
     */
    private String[] recommendNames;
    /**
     * Shared by both rename batches: reset to false at the start of a batch, set to true by any
     * RenameCallback failure, timeout or non-200 response, and read once the batch latch reaches
     * zero.
     */
    private boolean nameUpdateFailed = false;
    // Released once the default rename batch started in onCreate has ended.
    private final CountDownLatch defaultNameDone = new CountDownLatch(1);


    /**
     * Picks a default name and applies it to the device and its related devices without user
     * input. For example, no related devices or exactly two gives my_camera, while one or three
     * gives my_nvr. The chosen text is shown in the edit box before the requests go out.
     */
    private void setDefaultName(String iotId) {
        Observable.create(new ObservableOnSubscribe<List<DeviceInfo2>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DeviceInfo2>> emitter) throws Exception {
                List<DeviceInfo2> relationDevice = DeviceApi.getRelationDeviceList(iotId, 64);
                // A null list is replaced by an empty one, so the map step always gets a list and
                // at least the device itself is renamed.
                if (null == relationDevice) {
                    relationDevice = new ArrayList<>();
                }
                emitter.onNext(relationDevice);
                emitter.onComplete();
            }
        }).map(new Function<List<DeviceInfo2>, Boolean>() {
            @Override
            public Boolean apply(List<DeviceInfo2> list) throws Exception {
                // one rename request for the device itself plus one per related device
                CountDownLatch latch = new CountDownLatch(list.size() + 1);
                // Cleared before any request is sent, so a failure from an earlier batch does not
                // carry into this one.
                nameUpdateFailed = false;
                String newDeviceName = getString(R.string.my_camera);
                if (!list.isEmpty()) {
                    if (list.size() != 2) {
                        newDeviceName = getString(R.string.my_nvr);
                    }
                }

                // map runs on the io scheduler, so the text update is posted to the UI thread.
                setDeviceNameText(newDeviceName);

                sendRenameRequest(iotId, newDeviceName, new RenameCallback(iotId, newDeviceName, latch));
                for (DeviceInfo2 deviceInfo : list) {
                    sendRenameRequest(deviceInfo.getIotId(), newDeviceName, new RenameCallback(deviceInfo.getIotId(), newDeviceName, latch));
                }
                // Blocks this io thread until every callback has counted down; with three related
                // devices the latch starts at 4 and needs four reports.
                latch.await();

                Logger.log(TAG, "updateDeviceName:" + nameUpdateFailed);
                return nameUpdateFailed;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Logger.d(TAG, "updateDeviceName:" + nameUpdateFailed);
                        // Releases renameDevice, which blocks on defaultNameDone; the batch result
                        // itself is only logged here.
                        defaultNameDone.countDown();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d(TAG, "updateDeviceName, onError:");
                        throwable.printStackTrace();
                        loadingView.setVisibility(View.GONE);
                        // Also released on error, so a later Complete tap is not left waiting on
                        // defaultNameDone indefinitely.
                        defaultNameDone.countDown();
                    }
                });
    }

    /**
     * Starts the screen for one device; only the iotId extra is set.
     */
    public static void launch(Context context, String iotId) {
        Intent intent = new Intent(context, NamedDeviceActivity.class);
        intent.putExtra(EXTRA_IOT_ID, iotId);
        context.startActivity(intent);
    }

    /**
     * Renames the device and its related devices to the user's text, showing loadingView until the
     * result comes back on the main thread.
     */
    private void renameDevice(String iotId, String newNmae) {
        loadingView.setVisibility(View.VISIBLE);

        Observable.create(new ObservableOnSubscribe<List<DeviceInfo2>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DeviceInfo2>> emitter) throws Exception {
                List<DeviceInfo2> relationDevice = DeviceApi.getRelationDeviceList(iotId, 64);
                if (null == relationDevice) {
                    relationDevice = new ArrayList<>();
                }
                emitter.onNext(relationDevice);
                emitter.onComplete();
            }
        }).map(new Function<List<DeviceInfo2>, Boolean>() {
            @Override
            public Boolean apply(List<DeviceInfo2> list) throws Exception {
                // one rename request for the device itself plus one per related device
                CountDownLatch latch = new CountDownLatch(list.size() + 1);
                // Waits for the default batch so both batches never run at the same time.
                defaultNameDone.await();
                // Reset only after defaultNameDone is released, because the default batch writes
                // the same flag until then.
                nameUpdateFailed = false;
                sendRenameRequest(iotId, newNmae, new RenameCallback(iotId, newNmae, latch));
                for (DeviceInfo2 deviceInfo : list) {
                    sendRenameRequest(deviceInfo.getIotId(), newNmae, new RenameCallback(deviceInfo.getIotId(), newNmae, latch));
                }
                // Returns only after one report per request, for example 3 related devices means 4
                // countdowns.
                latch.await();

                Logger.log(TAG, "updateDeviceName:" + nameUpdateFailed);
                return nameUpdateFailed;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Logger.d(TAG, "updateDeviceName:" + nameUpdateFailed);
                        loadingView.setVisibility(View.GONE);
                        // true means at least one request failed, so the failure text is shown and
                        // the screen stays open for another try.
                        if (aBoolean) {
                            emptyHint.setText(R.string.setting_failed);
                            emptyHint.setVisibility(View.VISIBLE);
                        } else {
                            // On full success the screen closes only when isStartedState() reports
                            // true.
                            if (isStartedState()) {
                                finish();
                            }

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors from fetching the relation list or from either blocking wait end
                        // here and show the same failure text as a failed request.
                        Logger.d(TAG, "updateDeviceName, onError:");
                        throwable.printStackTrace();
                        loadingView.setVisibility(View.GONE);
                        emptyHint.setText(R.string.setting_failed);
                        emptyHint.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Builds a DeviceNameParam with the iotId and nickname and hands it to RequestBuilder2; the
     * outcome arrives only through the callback, whose paths each count its latch down once.
     */
    private void sendRenameRequest(String iotId, String deviceName, RequestCallback<DeviceNameParam, Object> callback) {
        RequestBuilder2<DeviceNameParam, Object> requestBuilder2 = new RequestBuilder2<>();
        DeviceNameParam deviceNameParam = new DeviceNameParam();
        deviceNameParam.setIotId(iotId);
        deviceNameParam.setNickName(deviceName);
        requestBuilder2.setRequest(deviceNameParam);
        requestBuilder2.execute(callback);
    }

    /**
     * Posts to the UI thread because setDefaultName calls this from the io scheduler.
     */
    private void setDeviceNameText(String text) {
        this.runOnUiThread(() -> {
            deviceNameEdit.setText(text);
        });
    }

    /**
     * On an io thread, updates the in-memory device name and the cover DeviceConfig nickname, then
     * saves the config. Nothing happens when the session has no camera with this iotId, and errors
     * are only printed.
     */
    private void saveDeviceName(String iotId, String name) {
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                CameraInfo cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
                if (cameraInfo != null) {
                    cameraInfo.getDeviceInfo().setDeviceName(name);
                    DeviceConfig cfg = cameraInfo.getCover();
                    cfg.setNickName(name);
                    cfg.save();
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
    protected void getData() {
        // Null when the activity was started without the extra.
        iotId = getIntent().getStringExtra(EXTRA_IOT_ID);
    }

    /**
     * Adds one padded, clickable TextView per recommendNames entry to the flex layout, which wraps
     * them across lines; a tap copies the text into the edit box.
     */
    public void addRecommendNames() {
        TextView nameView;
        for (String name : recommendNames) {
            nameView = new TextView(this);
            nameView.setText(name);
            nameView.setGravity(Gravity.CENTER);
            nameView.setTextColor(getResources().getColorStateList(R.color.recommend_name_item_text_selector));
            nameView.setBackgroundResource(R.drawable.recommend_name_item_bg_selector);
            int itemPadding = getResources().getDimensionPixelSize(R.dimen.lazydimen_50);
            int itemPaddingVertical = getResources().getDimensionPixelSize(R.dimen.lazydimen_17);
            nameView.setPadding(itemPadding, itemPaddingVertical, itemPadding, itemPaddingVertical);
            nameView.setLayoutParams(new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT));
            nameView.setOnClickListener(recommendClickListener);
            recommendNameLayout.addView(nameView);
        }
    }

    @Override
    protected void initUI() {
        recommendNameLayout = findViewById(R.id.view_recommend_name);//推荐文字
        deviceNameEdit = findViewById(R.id.view_device_name);//设备名称输入
        emptyHint = findViewById(R.id.view_empty_hint);//错误提示
        loadingView = findViewById(R.id.view_loading);//Loading

        clearButton = findViewById(R.id.view_clear_device_name);//清空输入框按钮
        clearButton.setOnClickListener(this);

        completeButton = findViewById(R.id.view_complete);//完成按钮
        completeButton.setOnClickListener(this);

        // Starts with my_camera and the clear button visible; setDefaultName may replace this text
        // once the relation list arrives.
        deviceNameEdit.setText(R.string.my_camera);
        clearButton.setVisibility(View.VISIBLE);
        // Puts the cursor after the preset text.
        deviceNameEdit.setSelection(deviceNameEdit.getText().length());

        deviceNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing anything hides the error hint; emptying the box hides only the clear
                // button and leaves the hint as it was.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    emptyHint.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        deviceNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focused the text is left-aligned for editing; when unfocused it is centered
                // and the keyboard is hidden. Both branches clear the hint.
                if (hasFocus) {
                    deviceNameEdit.setHint("");
                    deviceNameEdit.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                } else {
                    deviceNameEdit.setHint("");
                    deviceNameEdit.setGravity(Gravity.CENTER);
                    //失去焦点隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(deviceNameEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        addRecommendNames();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_clear_device_name:
                deviceNameEdit.setText("");
                break;
            case R.id.view_complete:
                String deviceName = deviceNameEdit.getText().toString();
                // Empty input keeps whatever text emptyHint already holds; only a pattern failure
                // switches it to naming_requirements.
                boolean isValid = !TextUtils.isEmpty(deviceName);
                if (isValid) {
                    isValid = deviceName.matches("[A-Za-z0-9@\\-()\\s\\u4e00-\\u9fa5]{1,16}");
                    if (!isValid) {
                        emptyHint.setText(R.string.naming_requirements);
                    }
                }

                if (isValid) {
                    // Passes the text as typed, including any leading or trailing spaces that the
                    // pattern accepts.
                    renameDevice(iotId, deviceName);
                } else {
                    emptyHint.setVisibility(View.VISIBLE);
                }
                break;

            default:
                Logger.log(TAG, "onClick: default");
                break;
        }
    }

    /**
     * Shared by all recommendation chips; views that are not TextViews are ignored, and the cursor
     * is moved to the end of the copied name.
     */
    private View.OnClickListener recommendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof TextView) {
                deviceNameEdit.setText(((TextView) v).getText());
                deviceNameEdit.setSelection(deviceNameEdit.getText().length());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // addRecommendNames loops over this array, so it has to be loaded before that loop runs; a
        // null array would make the loop throw.
        recommendNames = getResources().getStringArray(R.array.recommend_device_name);
        setContentView(R.layout.activity_camera_named_device);
        // iotId has to be read before setDefaultName uses it.
        getData();

        // Starts the default-name batch at once; its end releases defaultNameDone.
        setDefaultName(iotId);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reports one rename request's outcome. Every callback path counts its latch down once, so a
     * batch latch reaches zero only after all its requests report. Failures only ever set
     * nameUpdateFailed to true, never back to false.
     */
    private class RenameCallback implements RequestCallback<DeviceNameParam, Object> {
        private String iotId = null;
        private String deviceName = null;
        private CountDownLatch latch = null;

        public RenameCallback(String iotId, String deviceName, CountDownLatch latch) {
            this.iotId = iotId;
            this.deviceName = deviceName;
            this.latch = latch;
        }

        @Override
        public boolean isCancelable() {
            // Tells the request layer that these rename requests cannot be cancelled.
            return false;
        }

        @Override
        public void onTimeout(RequestTask<DeviceNameParam> requestTask) {
            Logger.log(TAG, "rename onTimeout: " + this.iotId);
            nameUpdateFailed = true;
            latch.countDown();
        }

        @Override
        public void onFailed(RequestTask<DeviceNameParam> requestTask, Exception e) {
            Logger.log(TAG, "rename onFailed: " + this.iotId);
            nameUpdateFailed = true;
            latch.countDown();
        }

        @Override
        public void onResponse(RequestTask<DeviceNameParam> requestTask, ApiResponse<Object> response) {
            int resultCode = response.getCode();
            // Only code 200 counts as success; any other code marks the batch failed and leaves
            // the stored names unchanged.
            if (resultCode == 200) {
                CameraInfo cameraInfo = App.getInstance().getSessionHolder().getCameraById(this.iotId);
                if (cameraInfo != null && cameraInfo.getDeviceInfo() != null) {
                    cameraInfo.getDeviceInfo().setDeviceName(deviceName);
                }
                // The in-memory name is already set just above; this also saves it to the cover
                // DeviceConfig asynchronously, and the countdown below does not wait for that
                // save.
                saveDeviceName(this.iotId, deviceName);
            } else {
                nameUpdateFailed = true;
            }
            latch.countDown();
        }

        @Override
        public Class<Object> getResponseType() {
            // The response body is not mapped to a specific type; only its code is read.
            return Object.class;
        }

    }
}
