/*
 * Shows and edits an ONVIF device's video encoder configurations in two tabs, main stream and sub
 * stream, each backed by a StreamSettingFragment. Loading is a chain of requests that run on the
 * io scheduler and are handled on the main thread. The configuration list is fetched first, and
 * its first two entries become the main and sub encoders. Options for the main encoder, then for
 * the sub encoder, are fetched next, and encoders and options go to the fragments only when both
 * option sets are present. Saving validates both tabs, writes the sub stream, then the main
 * stream, then reloads everything from the device.
 */
package com.zennetra.picamera.onvif.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.gallery.adapter.ViewPagerAdapter;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.OnvifResponse;
import com.zennetra.picamera.onvif.bean.videoencoder.OnvifVideoEncoderList;
import com.zennetra.picamera.onvif.bean.videoencoder.OnvifVideoEncoderOptions;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class OnvifVideoSettingActivity extends OnvifBaseActivity  implements View.OnClickListener {
    /**
     * Created in createFragments and used by validation, saving and applyEncoderOptions, so
     * setupViewPager must run before any of those.
     */
    private StreamSettingFragment mainFragment;
    private StreamSettingFragment subFragment;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private TextView saveButton;
    private TextView defaultButton;
    private LoadingView loadingView;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Encoder configurations last read from the device. They are null until a load returns enough
     * entries. A later reload overwrites them only when its list is long enough, so a shorter list
     * keeps the previous values.
     */
    private OnvifVideoEncoderList.VideoEncoder mainEncoder;
    private OnvifVideoEncoderList.VideoEncoder subEncoder;
    /**
     * Options fetched per encoder token; applyEncoderOptions does nothing until both are set.
     */
    private OnvifVideoEncoderOptions mainEncoderOptions;
    private OnvifVideoEncoderOptions subEncoderOptions;


    /**
     * Order matters: index 0 is the main stream fragment and index 1 the sub stream, matching the
     * title order in getTabTitles.
     */
    private List<Fragment> createFragments() {
        List<Fragment> fragmentList = new ArrayList<>();
        mainFragment = new StreamSettingFragment();
        subFragment = new StreamSettingFragment();
        fragmentList.add(mainFragment);
        fragmentList.add(subFragment);
        return fragmentList;
    }

    private List<String> getTabTitles() {
        List<String> tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.main_stream));
        tabTitles.add(getString(R.string.sub_stream));
        return tabTitles;
    }

    /**
     * Uses viewPager and tabLayout, so it must run after those views are found; setupWithViewPager
     * fills the tabs from the adapter.
     */
    private void setupViewPager() {
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), getTabTitles(), createFragments());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }
    /**
     * Short-circuits: if the main stream fails its check, the sub stream is not checked at all.
     * The label string passed in identifies the stream to checkEncoder.
     */
    private boolean validateStreamSettings() {
        OnvifVideoEncoderList.VideoEncoder encoder = mainFragment.getEncoder();
        boolean isValid = mainFragment.checkEncoder(encoder, getString(R.string.main_stream));
        if (!isValid) {
            return false;
        }
        OnvifVideoEncoderList.VideoEncoder subEncoder = subFragment.getEncoder();
        isValid = subFragment.checkEncoder(subEncoder, getString(R.string.sub_stream));
        if (!isValid) {
            return false;
        }
        return true;
    }

    /**
     * Second half of the save chain, reached only from saveSubEncoder's success path. It reads the
     * main fragment's edited encoder on the io thread and sends all its fields in one call. A true
     * result starts loadEncoders, which keeps the loading view up and refreshes both tabs with
     * what the device now reports.
     */
    private void saveMainEncoder() {
        loadingView.setVisibility(View.VISIBLE);
        Disposable d = Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                OnvifVideoEncoderList.VideoEncoder encoder = mainFragment.getEncoder();
                Logger.debug(TAG,"mainEncoder:" + encoder);
                Boolean result = OnvifUtils.setVideoEncoderConfiguration(onvifDevice, encoder.getToken(), encoder.getEncode(),
                        encoder.getWidth(), encoder.getHeight(), encoder.getRateControl(),
                        encoder.getFps(), encoder.getBitrate(), encoder.getGop());
                emitter.onSuccess(result);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        // A result that arrives after the activity is destroyed is dropped, so no
                        // view is touched and no reload starts.
                        if (isDestroyed()) {
                            return;
                        }
                        if (!result) {
                            loadingView.setVisibility(View.GONE);
                            ToastUtil.show(getString(R.string.setting_failed));
                        } else {
                            loadEncoders();

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.error(TAG,throwable.toString());
                        loadingView.setVisibility(View.GONE);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                });
        if (null != d) {
            // Tracked in the inherited composite disposable so this request can be disposed
            // together with the others.
            compositeDisposable.add(d);
        }
    }

    // Saves the sub stream first; on success the main stream is saved and the encoders are reloaded.
    private void saveSubEncoder() {
        // Saving needs a completed load: both encoders must have been read from the device, even
        // though the values sent come from the fragments.
        if (null == mainEncoder || null == subEncoder) {
            ToastUtil.show(getString(R.string.save_failed_no_data));
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        Disposable d = Single.create(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                        OnvifVideoEncoderList.VideoEncoder encoder = subFragment.getEncoder();
                        Logger.debug(TAG,"subEncoder:" + encoder);
                        // A null Boolean here would reach the error consumer, because RxJava 2
                        // emitters reject null values.
                        Boolean result = OnvifUtils.setVideoEncoderConfiguration(onvifDevice, encoder.getToken(), encoder.getEncode(),
                                encoder.getWidth(), encoder.getHeight(), encoder.getRateControl(),
                                encoder.getFps(), encoder.getBitrate(), encoder.getGop());
                        emitter.onSuccess(result);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (isDestroyed()) {
                            return;
                        }
                        if (!aBoolean) {
                            loadingView.setVisibility(View.GONE);
                            ToastUtil.show(getString(R.string.setting_failed));
                        } else {
                            // The main stream is written only after the device accepts the sub
                            // stream, so a sub stream failure leaves the main stream untouched.
                            saveMainEncoder();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.error(TAG,throwable.toString());
                        loadingView.setVisibility(View.GONE);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                });
        if (null != d) {
            compositeDisposable.add(d);
        }
    }

    /**
     * Only the key string returned by TimestampedCache goes into the intent under extra_data_key,
     * not the device object itself.
     */
    public static void start(Context context, OnvifDevice onvifDevice) {
        Intent starter = new Intent(context, OnvifVideoSettingActivity.class);
        String deviceData = TimestampedCache.getInstance().put(onvifDevice);
        starter.putExtra("extra_data_key" ,deviceData);
        context.startActivity(starter);
    }

    private void loadMainEncoderOptions() {
        // If the device gave no entry at index 0, the load chain ends here with the loading view
        // hidden.
        if (null == mainEncoder) {
            Logger.error(TAG,"getMainEncoderOptions, mainEncoder is null");
            loadingView.setVisibility(View.GONE);
            ToastUtil.show(getString(R.string.request_fail));
            return;
        }
        Disposable d = Single.create(new SingleOnSubscribe<OnvifVideoEncoderOptions>() {
            @Override
            public void subscribe(SingleEmitter<OnvifVideoEncoderOptions> emitter) throws Exception {
                // fetchEncoderOptions never returns null, so a missing response reaches the
                // success consumer with isSuccess() false rather than reaching the error consumer.
                emitter.onSuccess(fetchEncoderOptions(mainEncoder.getToken()));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OnvifVideoEncoderOptions>() {
                    @Override
                    public void accept(OnvifVideoEncoderOptions onvifResponse) throws Exception {
                        // The chain moves on to the sub encoder only on success; on failure
                        // mainEncoderOptions keeps whatever value it had.
                        if (onvifResponse.isSuccess()) {
                            mainEncoderOptions = onvifResponse;
                            loadSubEncoderOptions();
                        } else {
                            loadingView.setVisibility(View.GONE);
                            ToastUtil.show(getString(R.string.request_fail));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        ToastUtil.show(getString(R.string.request_fail));
                    }
                });
        if (null != d) {
            compositeDisposable.add(d);
        }
    }

    /**
     * Last request of the load chain; it hides the loading view on every outcome.
     */
    private void loadSubEncoderOptions() {
        if (null == subEncoder) {
            Logger.error(TAG, "getSubEncoderOptions, subEncoder is null");
            loadingView.setVisibility(View.GONE);
            ToastUtil.show(getString(R.string.request_fail));
            return;
        }
        Disposable d = Single.create(new SingleOnSubscribe<OnvifVideoEncoderOptions>() {
            @Override
            public void subscribe(SingleEmitter<OnvifVideoEncoderOptions> emitter) throws Exception {
                emitter.onSuccess(fetchEncoderOptions(subEncoder.getToken()));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OnvifVideoEncoderOptions>() {
                    @Override
                    public void accept(OnvifVideoEncoderOptions onvifResponse) throws Exception {
                        // Hidden before the success check because nothing else follows in either
                        // branch.
                        loadingView.setVisibility(View.GONE);
                        if (onvifResponse.isSuccess()) {
                            subEncoderOptions = onvifResponse;
                            applyEncoderOptions();
                        } else {
                            ToastUtil.show(getString(R.string.request_fail));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        ToastUtil.show(getString(R.string.request_fail));
                    }
                });
        if (null != d) {
            compositeDisposable.add(d);
        }
    }

    /**
     * Entry point for both the first load and the reload after a save. The loading view shown here
     * stays visible through the whole options chain.
     */
    private void loadEncoders() {
        loadingView.setVisibility(View.VISIBLE);
        Disposable d = Single.create(new SingleOnSubscribe<OnvifVideoEncoderList>() {
            @Override
            public void subscribe(SingleEmitter<OnvifVideoEncoderList> emitter) throws Exception {
                OnvifResponse onvifResponse = OnvifUtils.getVideoEncoderConfigurations(onvifDevice);
                // A null response is replaced with a failed list so the consumer sees an ordinary
                // failure. If the utility returns some other OnvifResponse subtype, the cast below
                // throws a ClassCastException, which Single.create passes to the error consumer.
                if (null == onvifResponse) {
                    onvifResponse = new OnvifVideoEncoderList();
                    onvifResponse.setSuccess(false);
                    onvifResponse.setMessage("return is null");
                }
                emitter.onSuccess((OnvifVideoEncoderList) onvifResponse);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OnvifVideoEncoderList>() {
                    @Override
                    public void accept(OnvifVideoEncoderList onvifResponse) throws Exception {
                        if (isDestroyed()) {
                            return;
                        }
                        if (onvifResponse.isSuccess()) {
                            if (null != onvifResponse.getEncoderList()) {
                                // The first encoder is the main stream, the second the sub stream.
                                if (null != onvifResponse.getEncoderList() && onvifResponse.getEncoderList().size() > 0) {
                                    mainEncoder = onvifResponse.getEncoderList().get(0);
                                    Logger.debug(TAG, "mainEncoder:" + mainEncoder);
                                }
                                if (null != onvifResponse.getEncoderList() && onvifResponse.getEncoderList().size() > 1) {
                                    subEncoder = onvifResponse.getEncoderList().get(1);
                                    Logger.debug(TAG, "subEncoder:" + subEncoder);
                                }
                                // Options are requested even for an empty list;
                                // loadMainEncoderOptions then stops on the null main encoder.
                                loadMainEncoderOptions();
                            } else {
                                // A null list counts as success without data: the loading view is
                                // hidden and no message is shown.
                                loadingView.setVisibility(View.GONE);
                            }
                        } else {
                            loadingView.setVisibility(View.GONE);
                            ToastUtil.show(getString(R.string.request_fail));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.error(TAG, throwable.toString());
                        loadingView.setVisibility(View.GONE);
                        ToastUtil.show(getString(R.string.request_fail));
                    }
                });
        if (null != d) {
            compositeDisposable.add(d);
        }
    }

    /**
     * Each fragment receives its encoder and its options together, and only once both option sets
     * are present.
     */
    private void applyEncoderOptions() {
        if (null == mainEncoderOptions || null == subEncoderOptions) {
            Logger.warn(TAG, "encoderOptions, mainEncoderOptions:" + mainEncoderOptions + " ,subEncoderOptions:" + subEncoderOptions);
            return;
        }
        mainFragment.setEncoder(mainEncoder);
        mainFragment.setEncoderOptions(mainEncoderOptions);
        subFragment.setEncoder(subEncoder);
        subFragment.setEncoderOptions(subEncoderOptions);
    }

    /**
     * Blocking call; in this class it is run inside Single.create on the io scheduler. It never
     * returns null: a missing response becomes a failed options object with a message.
     */
    public OnvifVideoEncoderOptions fetchEncoderOptions(String encoderToken) {
        OnvifVideoEncoderOptions onvifResponse = OnvifUtils.getVideoEncoderConfigurationOptions(onvifDevice, encoderToken);
        if (null == onvifResponse) {
            onvifResponse = new OnvifVideoEncoderOptions();
            onvifResponse.setSuccess(false);
            onvifResponse.setMessage("return is null");
        }
        return onvifResponse;
    }

    @Override
    protected void getData() {
        super.getData();
        // Disables the default button before loading starts; loadEncoders then shows the loading
        // view.
        defaultButton.setEnabled(false);
        loadEncoders();
    }

    @Override
    protected void initUI() {
        // Finds every view that setupViewPager, getData and the request callbacks rely on. Both
        // buttons get this activity as listener, but onClick acts only on the save id.
        saveButton = (TextView) findViewById(R.id.view_save);
        tabLayout = (TabLayout) findViewById(R.id.view_tab);
        viewPager = (ViewPager) findViewById(R.id.view_fragment_container);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        defaultButton = (TextView) findViewById(R.id.view_set_default);
        defaultButton.setEnabled(false);
        saveButton.setOnClickListener(this);
        defaultButton.setOnClickListener(this);
        setupViewPager();
    }

    @Override
    public void onClick(View v) {
        // Save runs only when both tabs pass validation; any other id, including the default
        // button, does nothing.
        switch (v.getId()) {
            case R.id.view_save:
                if (validateStreamSettings()) {
                    saveSubEncoder();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif_video_setting);
        // getData uses defaultButton and, through loadEncoders, loadingView and the fragments, so
        // initUI must already have run by this point.
        getData();
    }


}
