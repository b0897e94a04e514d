/*
 * Shows a muted live stream from an ONVIF camera next to controls for its image. Four sliders
 * (brightness, contrast, saturation, sharpness) use the standard ONVIF imaging calls, and four
 * flip choices use a vendor JSON protocol sent through OnvifUtils.callSkySystemData. getData first
 * resolves and caches the video source token, then starts three reads side by side: slider ranges,
 * current slider values and the vendor flip settings; each result enables or disables its own
 * group of controls. Every device call runs on an RxJava io thread, delivers its result on the
 * main thread and adds its Disposable to compositeDisposable. User edits are written to the
 * device, and on failure the control and the cached value are put back; the player is built and
 * opened in onStart, stopped in onStop and released in onDestroy.
 */
package com.zennetra.picamera.onvif.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.google.gson.Gson;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.response.ImageSettings;
import com.zennetra.picamera.bean.response.BaseResponse;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.camera.view.CameraConnectingView;
import com.zennetra.picamera.onvif.IjkPlayerHelper;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.image.ImagingOptions;
import com.zennetra.picamera.onvif.bean.image.ImagingSettings;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.ProtocolUtils;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.IjkPlayerView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SeekBarSettingItemView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 图像设置界面
 *
 */
public class OnvifSettingImageActivity extends OnvifBaseActivity implements View.OnClickListener
    , OnPreparedListener, OnRenderedFirstFrameListener, OnPlayerStateChangedListener, PlayerCallback {

    private static final String TAG = OnvifSettingImageActivity.class.getSimpleName();

    private CommonTitleView titleView;

    private CameraConnectingView connectingView = null;
    private IjkPlayerView playerView = null;
    /**
     * Recreated on every onStart by initPlayer and set to null only in onDestroy, so it is null
     * before the first start and after destruction.
     */
    private IjkPlayerHelper player = null;

    /**
     * Ranges come from requestPublicImageOptions and positions from requestPublicImageSettingInfo;
     * each slider edits one field of imagingSettings, chosen through ImageSettingType.
     */
    private SeekBarSettingItemView brightnessView;
    private SeekBarSettingItemView contrastView;
    private SeekBarSettingItemView saturationView;
    private SeekBarSettingItemView sharpnessView;

    /**
     * These four items stand for flip codes 0 normal, 3 vertical, 2 horizontal and 1 diagonal, as
     * mapped in refreshFlipStatus and onClick; selectFlipView keeps at most one of them selected.
     */
    private CheckSettingItemView2 normalMirrorView;
    private CheckSettingItemView2 verticalMirrorView;
    private CheckSettingItemView2 horizontalMirrorView;
    private CheckSettingItemView2 diagonalMirrorView;

    //以下各项控件，暂时不支持设置，作为预留
    private CheckSettingItemView2 autoLightView;
    private CheckSettingItemView2 whiteLightView;
    private CheckSettingItemView2 filamentLightView;
    private CheckSettingItemView2 naturalLightView;
    private CheckSettingItemView2 warmLightView;

    /**
     * Enabled while either the slider group or the flip group is enabled; see
     * setPublicSettingsEnabled and setPrivateSettingsEnabled.
     */
    private View useDefaultView;
    private View syncAllChannelView;

    /**
     * Fetched once on the io thread and then reused; while it is empty none of the three image
     * reads is started.
     */
    private String videoSourceToken;
    /**
     * Public ONVIF settings last read from the device, then edited in place by slider and default
     * writes; the whole object is sent back on each slider change.
     */
    private ImagingSettings imagingSettings;
    /**
     * Vendor settings read with SK_SETTING_GET_IMAGE; only the flip value is shown, and it is kept
     * in step after flip writes.
     */
    private ImageSettings imagePrivateSettings;

    private LoadingView loadingView;

    /**
     * Tells setImageProgress and SeekBarListener which of the four ImagingSettings fields a slider
     * edits.
     */
    private enum ImageSettingType {
        brightness, contrast, saturation, sharpness
    }

    /**
     * The device itself is not placed in the Intent; it is stored in TimestampedCache, and only
     * the key that put returns travels as the extra_data_key extra.
     */
    public static void start(Context context, OnvifDevice onvifDevice) {
        Intent intent = new Intent(context, OnvifSettingImageActivity.class);
        intent.putExtra("extra_data_key", TimestampedCache.getInstance().put(onvifDevice));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onvif_setting_image);

        // getData calls super.getData before requesting the token, and the three image reads start
        // only once a token is known.
        getData();
    }

    private void initPlayer() {
        // The old helper is released first because onStart calls this every time the activity
        // becomes visible again, while stopPlayer in onStop only stops playback and detaches the
        // listeners.
        if (player != null) {
            player.release();
        }
        player = new IjkPlayerHelper(this, playerView, onvifDevice);
        player.setOnPreparedListener(this);
        player.setOnRenderedFirstFrameListener(this);
        player.setOnPlayerStateChangedListener(this);
        player.setCameraListener(this);
    }

    private void refreshFlipStatus(ImageSettings imageSettings) {
        CheckSettingItemView2 checkImageFlip;
        // Maps the vendor flip code to its item: 0 normal, 1 diagonal, 2 horizontal, 3 vertical.
        // Any other value is logged and leaves the current selection untouched.
        switch (imageSettings.getFlip()) {
            case 0:
                checkImageFlip = normalMirrorView;
                break;
            case 1:
                checkImageFlip = diagonalMirrorView;
                break;
            case 2:
                checkImageFlip = horizontalMirrorView;
                break;
            case 3:
                checkImageFlip = verticalMirrorView;
                break;
            default:
                Logger.w(TAG, String.format("refreshImageFlipStatus: illegal flip value:%s,please check!"
                    , imageSettings.getFlip()));
                return;
        }

        selectFlipView(checkImageFlip);
    }

    /**
     * Selects the given flip item and deselects the other three.
     */
    private void selectFlipView(CheckSettingItemView2 view) {
        // Items are compared by reference, so passing null deselects all four.
        normalMirrorView.setSelected(view == normalMirrorView);
        verticalMirrorView.setSelected(view == verticalMirrorView);
        horizontalMirrorView.setSelected(view == horizontalMirrorView);
        diagonalMirrorView.setSelected(view == diagonalMirrorView);
    }

    /**
     * Called only after a successful private read; refreshPrivateExtras is empty, so the flip
     * selection is the only thing shown.
     */
    private void refreshImageStatus(ImageSettings imageSettings) {
        refreshFlipStatus(imageSettings);
        refreshPrivateExtras(imageSettings);
    }

    private void refreshUIStatus(ImagingSettings imagingSettings) {
        if (imagingSettings == null) {
            Logger.d(TAG, "refreshUIStatus: param imagingSettings is null.");
            return;
        }

        // ImagingSettings holds floats, which the int cast truncates, so 62.7 shows as 62. The
        // range read runs in parallel with this one, so these positions may be set before or after
        // requestPublicImageOptions applies the slider max and min.
        brightnessView.setProgress((int)imagingSettings.getBrightness());
        contrastView.setProgress((int)imagingSettings.getContrast());
        saturationView.setProgress((int)imagingSettings.getColorSaturation());
        sharpnessView.setProgress((int)imagingSettings.getSharpness());
    }

    private void refreshPrivateExtras(ImageSettings imageSettings) {
    }


    /**
     * Resolves the video source token off the main thread and, when one exists, starts the three
     * reads that fill the screen.
     */
    private void requestVideoSourceToken() {
        Logger.d(TAG, "requestOnvifVideoSourceToken");
        loadingView.setVisibility(View.VISIBLE);
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // The token is cached in the field, so a later call skips the network lookup.
                if (TextUtils.isEmpty(videoSourceToken)) {
                    videoSourceToken = OnvifUtils.getVideoSourceToken(onvifDevice);
                }

                Logger.d(TAG, "videoSourceToken is:" + videoSourceToken);

                // An empty string is emitted instead of null because RxJava 2 rejects null items;
                // onNext ignores it anyway, and onComplete reads the field instead.
                emitter.onNext(TextUtils.isEmpty(videoSourceToken) ? "" : videoSourceToken);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {
                    if (d != null) {
                        compositeDisposable.add(d);
                    }
                }

                @Override
                public void onNext(String s) {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    ToastUtil.show(getString(R.string.setting_failed));
                }

                @Override
                public void onComplete() {
                    loadingView.setVisibility(View.GONE);

                    // The three requests are started together and do not wait for each other; each
                    // one shows the shared loading view and hides it when it ends.
                    if (!TextUtils.isEmpty(videoSourceToken)) {
                        requestPublicImageOptions();
                        requestPublicImageSettingInfo();
                        requestPrivateImageSettings();
                    } else {
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
    }


    /**
     * Reads the allowed ranges and applies them as each slider's max and min. On a null, failed or
     * thrown result the sliders keep their layout ranges and no message is shown.
     */
    private void requestPublicImageOptions() {
        Logger.d(TAG, "requestPublicImageOptions");
        loadingView.setVisibility(View.VISIBLE);
        Observable.create(new ObservableOnSubscribe<ImagingOptions>() {
            @Override
            public void subscribe(ObservableEmitter<ImagingOptions> emitter) throws Exception {
                ImagingOptions imageOptions = OnvifUtils.getImageOptions(onvifDevice, videoSourceToken);
                // A null result is not treated as an error: the stream completes with no item, so
                // onComplete finds imagingOptions null and returns.
                if (imageOptions == null) {
                    Logger.w(TAG, "imageOptions is null, onComplete");
                } else {
                    emitter.onNext(imageOptions);
                }

                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<ImagingOptions>() {
                // Holds the single item until onComplete, where all the checks run.
                ImagingOptions imagingOptions;
                @Override
                public void onSubscribe(Disposable d) {
                    if (d != null) {
                        compositeDisposable.add(d);
                    }
                }

                @Override
                public void onNext(ImagingOptions imageOptions) {
                    imagingOptions = imageOptions;
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onComplete() {
                    loadingView.setVisibility(View.GONE);

                    if (imagingOptions == null) {
                        Logger.w(TAG, "imageOptions is null, return");
                        return;
                    }

                    if (!imagingOptions.isSuccess()) {
                        Logger.w(TAG, "imageOptions request failure, return");
                        return;
                    }

                    Logger.d(TAG, "requestPublicImageOptions success.");
                    // The ranges are floats, truncated toward zero by the cast, so a device max of
                    // 100.9 gives a slider max of 100.
                    brightnessView.setMax((int)imagingOptions.getBrightnessMax());
                    contrastView.setMax((int)imagingOptions.getContrastMax());
                    saturationView.setMax((int)imagingOptions.getColorSaturationMax());
                    sharpnessView.setMax((int)imagingOptions.getSharpnessMax());

                    brightnessView.setMin((int)imagingOptions.getBrightnessMin());
                    contrastView.setMin((int)imagingOptions.getContrastMin());
                    saturationView.setMin((int)imagingOptions.getColorSaturationMin());
                    sharpnessView.setMin((int)imagingOptions.getSharpnessMin());
                }
            });
    }

    /**
     * Reads the current public values. On success it enables the sliders and moves them to those
     * values; on null, failure or exception it disables them, which also sets them to 0.
     */
    private void requestPublicImageSettingInfo() {
        Logger.d(TAG, "requestPublicImageSettingInfo");
        loadingView.setVisibility(View.VISIBLE);
        Observable.create(new ObservableOnSubscribe<ImagingSettings>() {
            @Override
            public void subscribe(ObservableEmitter<ImagingSettings> emitter) throws Exception {
                ImagingSettings settings = OnvifUtils.getImagingSettings(onvifDevice, videoSourceToken);
                if (settings == null) {
                    Logger.w(TAG, "imagingSettings is null, onComplete");
                } else {
                    emitter.onNext(settings);
                }

                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ImagingSettings>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (d != null) {
                            compositeDisposable.add(d);
                        }
                    }

                    @Override
                    public void onNext(ImagingSettings imageSettings) {
                        // Replaces the activity's field directly, so later slider writes edit this
                        // object.
                        imagingSettings = imageSettings;
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        loadingView.setVisibility(View.GONE);
                        setPublicSettingsEnabled(false);
                    }

                    @Override
                    public void onComplete() {
                        loadingView.setVisibility(View.GONE);

                        // When the read yields no item, the field keeps whatever it held before,
                        // which is null on the first read.
                        if (imagingSettings == null) {
                            Logger.w(TAG, "imagePublicSettings is null, return");
                            setPublicSettingsEnabled(false);
                            return;
                        }

                        if (!imagingSettings.isSuccess()) {
                            Logger.w(TAG, "imagePublicSettings request failure, return");
                            setPublicSettingsEnabled(false);
                            return;
                        }

                        Logger.d(TAG, "requestPublicImageSettingInfo success.");
                        setPublicSettingsEnabled(true);
                        refreshUIStatus(imagingSettings);
                    }
                });
    }

    /**
     * Reads the vendor settings with the SK_SETTING_GET_IMAGE command. The request text is built
     * on the calling thread; only the device call and the Gson parsing run on io.
     */
    private void requestPrivateImageSettings() {
        loadingView.setVisibility(View.VISIBLE);
        String request = ProtocolUtils.buildDefaultSettingRequestText("SK_SETTING_GET_IMAGE");
        Observable.create(new ObservableOnSubscribe<ImageSettings>() {
            @Override
            public void subscribe(ObservableEmitter<ImageSettings> emitter) throws Exception {
                String jsonStr = OnvifUtils.callSkySystemData(onvifDevice, request);
                // Gson returns null for a null or empty string, which here becomes a completion
                // with no item; malformed JSON throws instead and reaches onError.
                ImageSettings response = new Gson().fromJson(jsonStr, ImageSettings.class);
                if (response == null) {
                    Logger.w(TAG, "response is null, onComplete");
                } else {
                    emitter.onNext(response);
                }

                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ImageSettings>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (d != null) {
                            compositeDisposable.add(d);
                        }
                    }

                    @Override
                    public void onNext(ImageSettings response) {
                        imagePrivateSettings = response;
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        loadingView.setVisibility(View.GONE);
                        setPrivateSettingsEnabled(false);
                    }

                    @Override
                    public void onComplete() {
                        loadingView.setVisibility(View.GONE);

                        if (imagePrivateSettings == null) {
                            Logger.w(TAG, "imagePrivateSettings is null, return");
                            setPrivateSettingsEnabled(false);
                            return;
                        }

                        if (!imagePrivateSettings.isSuccess()) {
                            Logger.w(TAG, "imagePrivateSettings request failure, return");
                            setPrivateSettingsEnabled(false);
                            return;
                        }

                        Logger.d(TAG, "requestSkyPrimateImageSettingInfo success.");
                        // Enabling this group also enables the light items, which onClick ignores.
                        setPrivateSettingsEnabled(true);
                        refreshImageStatus(imagePrivateSettings);
                    }
                });
    }

    /**
     * Writes a flip code by read-modify-write: it fetches the full vendor settings, changes the
     * flip, sets the default flag to 0 and sends them back with SK_SETTING_SET_IMAGE. The caller
     * selects the flip item beforehand, and the cached imagePrivateSettings changes only after the
     * device reports success.
     */
    private void setImageFlip(int flip) {
        Logger.i(TAG, "setImageFlip:" + flip);
        // Without an earlier successful private read there is no previous flip to restore, so
        // nothing is sent.
        if (imagePrivateSettings == null) {
            Logger.w(TAG, "object imagePrivateSettings is null");
            return;
        }

        // Captured before the write, so a failed write can restore the flip the UI showed before
        // the click.
        final int previousFlip = imagePrivateSettings.getFlip();
        loadingView.setVisibility(View.VISIBLE);
        Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse> emitter) throws Exception {
                // Fetching again instead of sending the cached object means every other field
                // carries the device's current value.
                String getRequest = ProtocolUtils.buildDefaultSettingRequestText("SK_SETTING_GET_IMAGE");
                String response = OnvifUtils.callSkySystemData(onvifDevice, getRequest);
                ImageSettings settings = new Gson().fromJson(response, ImageSettings.class);
                // This early completion leaves response null, so onComplete restores the previous
                // selection.
                if (settings == null) {
                    Logger.w(TAG, "setImageFlip GetImageResponse is null, onComplete");
                    emitter.onComplete();
                    return;
                }

                settings.setFlip(flip);
                settings.setDefaultFlag(0);

                String setRequest = ProtocolUtils.toProtocolJson("SK_SETTING_SET_IMAGE", settings);
                String jsonStr = OnvifUtils.callSkySystemData(onvifDevice, setRequest);

                BaseResponse setImageResponse = new Gson().fromJson(jsonStr, BaseResponse.class);
                if (setImageResponse == null) {
                    Logger.w(TAG, "setImageFlip response is null, onComplete");
                } else {
                    emitter.onNext(setImageResponse);
                }

                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<BaseResponse>() {
                private BaseResponse response;
                @Override
                public void onSubscribe(Disposable d) {
                    if (d != null) {
                        compositeDisposable.add(d);
                    }
                }

                @Override
                public void onNext(BaseResponse baseResponse) {
                    response = baseResponse;
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    ToastUtil.show(getString(R.string.setting_failed));

                    revertFlipSelection();

                    loadingView.setVisibility(View.GONE);
                }

                // Uses the same code-to-item mapping as refreshFlipStatus. For an unknown previous
                // code it restores the cached value but leaves the items as the click left them.
                private void revertFlipSelection() {
                    imagePrivateSettings.setFlip(previousFlip);

                    CheckSettingItemView2 view = null;
                    if (previousFlip == 0) {
                        view = normalMirrorView;
                    } else if (previousFlip == 2) {
                        view = horizontalMirrorView;
                    } else if (previousFlip == 3) {
                        view = verticalMirrorView;
                    } else if (previousFlip == 1) {
                        view = diagonalMirrorView;
                    } else {
                        return;
                    }

                    selectFlipView(view);
                }

                @Override
                public void onComplete() {
                    loadingView.setVisibility(View.GONE);

                    // Example: tapping vertical while normal is shown sends 3. A failed or missing
                    // response puts the flip back to 0 and reselects normal; a success stores 3.
                    if (response == null || !response.isSuccess()) {
                        revertFlipSelection();
                    } else {
                        imagePrivateSettings.setFlip(flip);
                    }
                }
            });
    }

    /**
     * Applies one slider change to the cached public settings and sends the whole object with
     * OnvifUtils.setImagingSettings. progress is the new slider value, and oldProgress is the
     * value cached before the drag, kept for rollback.
     */
    private void setImageProgress(ImageSettingType settingType, float progress, float oldProgress) {

        Logger.i(TAG, "setImageProgress:" + progress + " oldProgress:" + oldProgress
                + " seekbar type:" + settingType);
        if (imagingSettings == null) {
            Logger.w(TAG, "object imagePublicSettings is null");
            return;
        }

        if (settingType == ImageSettingType.brightness) {
            imagingSettings.setBrightness(progress);
        } else if (settingType == ImageSettingType.contrast) {
            imagingSettings.setContrast(progress);
        } else if (settingType == ImageSettingType.saturation) {
            imagingSettings.setColorSaturation(progress);
        } else if (settingType == ImageSettingType.sharpness) {
            imagingSettings.setSharpness(progress);
        }

        // All four fields are capped at their slider max before sending, not just the edited one,
        // and only from above, so values under the slider min pass unchanged. Example: a read
        // contrast of 120 with a contrast max of 100 is sent as 100 even when only brightness
        // moved.
        imagingSettings.setBrightness(Math.min(imagingSettings.getBrightness(), brightnessView.getMax()));
        imagingSettings.setContrast(Math.min(imagingSettings.getContrast(), contrastView.getMax()));
        imagingSettings.setColorSaturation(Math.min(imagingSettings.getColorSaturation(), saturationView.getMax()));
        imagingSettings.setSharpness(Math.min(imagingSettings.getSharpness(), sharpnessView.getMax()));

        loadingView.setVisibility(View.VISIBLE);
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // The shared imagingSettings object is passed, so the values sent are those in the
                // field when this runs on the io thread.
                boolean result = OnvifUtils.setImagingSettings(onvifDevice, videoSourceToken, imagingSettings);
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {
                    if (d != null) {
                        compositeDisposable.add(d);
                    }
                }

                @Override
                public void onNext(Boolean result) {
                    // A false result means the device did not accept the values; the slider and
                    // the field go back to oldProgress.
                    if (!result) {
                        revertProgress();

                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();

                    revertProgress();

                    ToastUtil.show(getString(R.string.setting_failed));

                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onComplete() {
                    loadingView.setVisibility(View.GONE);
                }

                // Only the edited field is rolled back; the caps applied above to the other fields
                // stay in the cached object.
                private void revertProgress() {
                    if (settingType == ImageSettingType.brightness) {
                        imagingSettings.setBrightness(oldProgress);
                        brightnessView.setProgress((int)oldProgress);
                    } else if (settingType == ImageSettingType.contrast) {
                        imagingSettings.setContrast(oldProgress);
                        contrastView.setProgress((int)oldProgress);
                    } else if (settingType == ImageSettingType.saturation) {
                        imagingSettings.setColorSaturation(oldProgress);
                        saturationView.setProgress((int)oldProgress);
                    } else if (settingType == ImageSettingType.sharpness) {
                        imagingSettings.setSharpness(oldProgress);
                        sharpnessView.setProgress((int)oldProgress);
                    }
                }
            });
    }

    /**
     * Disabling also moves every slider to 0 so that no stale value stays visible. The default
     * button's state combines both groups and reads normalMirrorView's enabled state for the flip
     * group.
     */
    private void setPublicSettingsEnabled(boolean enabled) {
        brightnessView.setEnabled(enabled);
        contrastView.setEnabled(enabled);
        saturationView.setEnabled(enabled);
        sharpnessView.setEnabled(enabled);

        if (!enabled) {
            brightnessView.setProgress((int)0);
            contrastView.setProgress((int)0);
            saturationView.setProgress((int)0);
            sharpnessView.setProgress((int)0);
        }

        useDefaultView.setEnabled(normalMirrorView.isEnabled() || enabled);
    }

    private void setPrivateSettingsEnabled(boolean enabled) {
        normalMirrorView.setEnabled(enabled);
        horizontalMirrorView.setEnabled(enabled);
        verticalMirrorView.setEnabled(enabled);
        diagonalMirrorView.setEnabled(enabled);

        autoLightView.setEnabled(enabled);
        whiteLightView.setEnabled(enabled);
        filamentLightView.setEnabled(enabled);
        naturalLightView.setEnabled(enabled);
        warmLightView.setEnabled(enabled);

        // Here brightnessView's enabled state is read for the slider group, which mirrors
        // setPublicSettingsEnabled.
        useDefaultView.setEnabled(brightnessView.isEnabled() || enabled);
    }

    /**
     * Resets all four sliders to 125 on the device and also resets the flip to 0. The flip write
     * starts right after the slider write without waiting for its result, and the early return on
     * a missing public read skips both writes.
     */
    private void setUseDefault() {
        Logger.i(TAG, "setUseDefault");
        if (imagingSettings == null) {
            Logger.w(TAG, "object imagePublicSettings is null");
            return;
        }

        // Only the four slider fields are set on a fresh ImagingSettings; values are copied into
        // the cached object only after the device accepts them.
        final ImagingSettings defaultImageSettings = new ImagingSettings();
        defaultImageSettings.setColorSaturation(125);
        defaultImageSettings.setBrightness(125);
        defaultImageSettings.setContrast(125);
        defaultImageSettings.setSharpness(125);

        loadingView.setVisibility(View.VISIBLE);
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                boolean result = OnvifUtils.setImagingSettings(onvifDevice, videoSourceToken, defaultImageSettings);
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (d != null) {
                            compositeDisposable.add(d);
                        }
                    }

                    @Override
                    public void onNext(Boolean result) {
                        if (result) {
                            imagingSettings.setSharpness(defaultImageSettings.getSharpness());
                            imagingSettings.setBrightness(defaultImageSettings.getBrightness());
                            imagingSettings.setContrast(defaultImageSettings.getContrast());
                            imagingSettings.setColorSaturation(defaultImageSettings.getColorSaturation());

                            brightnessView.setProgress((int)imagingSettings.getBrightness());
                            saturationView.setProgress((int)imagingSettings.getColorSaturation());
                            contrastView.setProgress((int)imagingSettings.getContrast());
                            sharpnessView.setProgress((int)imagingSettings.getSharpness());
                        } else {
                            revertProgress();

                            ToastUtil.show(getString(R.string.setting_failed));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                        revertProgress();

                        ToastUtil.show(getString(R.string.setting_failed));

                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                        loadingView.setVisibility(View.GONE);
                    }

                    // The cache was not changed before the call, so redrawing the sliders from it
                    // restores what was shown.
                    private void revertProgress() {
                        brightnessView.setProgress((int)imagingSettings.getBrightness());
                        saturationView.setProgress((int)imagingSettings.getColorSaturation());
                        contrastView.setProgress((int)imagingSettings.getContrast());
                        sharpnessView.setProgress((int)imagingSettings.getSharpness());
                    }
                });

        // Unlike onClick, nothing selects the normal item before this call. On success only the
        // cached flip becomes 0; the items are reselected only on failure.
        setImageFlip(0);
    }

    /**
     * initUI calls this before bindListeners, which needs every view found here; request callbacks
     * also reach these fields.
     */
    public void findViews() {
        titleView = findViewById(R.id.view_title);
        playerView = findViewById(R.id.view_player);
        connectingView = findViewById(R.id.view_connecting);
        brightnessView = findViewById(R.id.view_brightness);
        contrastView = findViewById(R.id.view_contrast);
        saturationView = findViewById(R.id.view_saturation);
        sharpnessView = findViewById(R.id.view_sharpness);
        normalMirrorView = findViewById(R.id.view_video_mirror_normal);
        verticalMirrorView = findViewById(R.id.view_video_mirror_vertical);
        horizontalMirrorView = findViewById(R.id.view_video_mirror_horizontal);
        diagonalMirrorView = findViewById(R.id.view_video_mirror_diagonal);
        autoLightView = findViewById(R.id.view_setting_image_auto);
        whiteLightView = findViewById(R.id.view_setting_image_white_light);
        filamentLightView = findViewById(R.id.view_setting_image_filament_light);
        naturalLightView = findViewById(R.id.view_setting_image_natural_light);
        warmLightView = findViewById(R.id.view_setting_image_warm_light);
        useDefaultView = findViewById(R.id.view_use_default_params);
        syncAllChannelView = findViewById(R.id.view_sync_all_channel);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    protected void getData() {
        super.getData();
        requestVideoSourceToken();
    }

    @Override
    protected void initUI() {
        findViews();
        bindListeners();
    }

    /**
     * Expects initPlayer to have just created player. The connecting view stays visible until
     * onRenderedFirstFrame hides it.
     */
    private void startPlayer() {
        Logger.d(TAG, "startPlayer: " + (onvifDevice == null
            ? "null" : (onvifDevice.getName() + " address:" + onvifDevice.getAddress())));
        player.openStream();

        connectingView.startIconAnimation();
        connectingView.setVisibility(View.VISIBLE);
    }

    /**
     * The listeners are cleared to detach this activity from the stopped helper; onStart builds a
     * fresh helper in any case.
     */
    private void stopPlayer() {
        player.stopPlayback();
        player.setOnPreparedListener(null);
        player.setOnRenderedFirstFrameListener(null);
        player.setOnPlayerStateChangedListener(null);
        player.setCameraListener(null);
    }

    /**
     * Each seek bar reports only through SeekBarListener, which writes to the device when the user
     * releases the bar.
     */
    public void bindListeners() {
        normalMirrorView.setOnClickListener(this);
        verticalMirrorView.setOnClickListener(this);
        horizontalMirrorView.setOnClickListener(this);
        diagonalMirrorView.setOnClickListener(this);

        autoLightView.setOnClickListener(this);
        whiteLightView.setOnClickListener(this);
        filamentLightView.setOnClickListener(this);
        naturalLightView.setOnClickListener(this);
        warmLightView.setOnClickListener(this);

        titleView.setOnClickListener(this);
        useDefaultView.setOnClickListener(this);
        syncAllChannelView.setOnClickListener(this);

        brightnessView.setOnSeekBarChangeListener(new SeekBarListener(ImageSettingType.brightness));
        contrastView.setOnSeekBarChangeListener(new SeekBarListener(ImageSettingType.contrast));
        saturationView.setOnSeekBarChangeListener(new SeekBarListener(ImageSettingType.saturation));
        sharpnessView.setOnSeekBarChangeListener(new SeekBarListener(ImageSettingType.sharpness));
    }

    public void onCameraEvent() {

    }

    @Override
    public void onClick(View v) {
        // Each flip item is selected in the UI before its write starts, so the tap shows at once,
        // and setImageFlip reverts the selection on failure. The codes are normal 0, vertical 3,
        // horizontal 2 and diagonal 1. The sync and light items are accepted but do nothing.
        switch (v.getId()) {
            case R.id.view_title:
                onBackPressed();
                break;
            case R.id.view_sync_all_channel:
                break;
            case R.id.view_use_default_params:
                setUseDefault();
                break;
            case R.id.view_video_mirror_normal:
                selectFlipView(normalMirrorView);
                setImageFlip(0);
                break;
            case R.id.view_video_mirror_vertical:
                selectFlipView(verticalMirrorView);
                setImageFlip(3);
                break;
            case R.id.view_video_mirror_horizontal:
                selectFlipView(horizontalMirrorView);
                setImageFlip(2);
                break;
            case R.id.view_video_mirror_diagonal:
                selectFlipView(diagonalMirrorView);
                setImageFlip(1);
                break;
            case R.id.view_setting_image_auto:
            case R.id.view_setting_image_white_light:
            case R.id.view_setting_image_filament_light:
            case R.id.view_setting_image_natural_light:
            case R.id.view_setting_image_warm_light:
                break;
            default:
                Logger.w(TAG, "onClick: unHandle click event,please check!");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // initPlayer releases any previous helper, so a stop followed by a restart leaves a single
        // live player.
        initPlayer();
        startPlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            stopPlayer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared() {
        // Audio is muted as soon as the stream is prepared.
        player.setMuted(true);
    }

    @Override
    public void onPlayerError(PlayerException error) {

    }

    @Override
    public void onPlayerErrorRetry(PlayerException error, long delayMillTime) {

    }

    @Override
    public void onPlayerStateChange(int state) {

    }

    @Override
    public void onRenderedFirstFrame() {
        // Ends the connecting animation started in startPlayer.
        connectingView.stopIconAnimation();
        connectingView.setVisibility(View.GONE);
    }

    @Override
    public void onPlaybackStopped() {

    }

    /**
     * Acts only when the user lets go of the bar, so a drag causes one device write rather than
     * one per step.
     */
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        private ImageSettingType settingType;
        public SeekBarListener(ImageSettingType type) {
            settingType = type;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The old value comes from the cached settings, not from the seek bar, because by
            // release the bar already shows the new position.
            float oldValue;
            if (imagingSettings == null) {
                Logger.w(TAG, "onStopTrackingTouch, object imagePublicSettings is null");
                return;
            }

            if (settingType == ImageSettingType.brightness) {
                oldValue = imagingSettings.getBrightness();
            } else if (settingType == ImageSettingType.contrast) {
                oldValue = imagingSettings.getContrast();
            } else if (settingType == ImageSettingType.saturation) {
                oldValue = imagingSettings.getColorSaturation();
            } else if (settingType == ImageSettingType.sharpness) {
                oldValue = imagingSettings.getSharpness();
            } else {
                Logger.w(TAG, "onStopTrackingTouch: illegal seekBarType:" + settingType);
                return;
            }

            // Example: brightness cached at 50 and released at 70 gives
            // setImageProgress(brightness, 70, 50); a failed write puts both the field and the
            // slider back to 50.
            setImageProgress(settingType, seekBar.getProgress(), oldValue);
        }
    }
}
