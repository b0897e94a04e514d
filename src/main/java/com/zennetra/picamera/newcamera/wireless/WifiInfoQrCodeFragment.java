/*
 * Displays the Wi-Fi credentials as a QR code image for the camera to scan. When its view is
 * created, it sets the window to full brightness and renders a screen-wide QR code into a cache
 * file on an IO thread; Glide then loads that file on the main thread. The confirm button appears
 * only 8 s after each resume, and tapping it asks the host WifiInfoQrCodeActivity to swap in the
 * countdown fragment. Both Rx subscriptions are disposed in onDestroy.
 */
package com.zennetra.picamera.newcamera.wireless;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.utils.QrCodeUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

/**
 * <pre>
 * updateRange : 二维码配网页面
 * desc   : 用来显示二维码
 * </pre>
 */
public class WifiInfoQrCodeFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "WifiInfoQrCodeFragment";
    private ImageView qrCodeView;
    private TextView confirmButton;
    /**
     * Latest 8 s reveal timer; each onResume overwrites it.
     */
    private Disposable timerDisposable;
    private Disposable qrCodeDisposable;
    /**
     * Cache path of the generated image, written on the IO thread and read by Glide in onNext.
     */
    private String qrCodePath;

    public static WifiInfoQrCodeFragment newInstance() {
        // The arguments stay empty; the QR content comes from the host activity.
        Bundle args = new Bundle();
        WifiInfoQrCodeFragment fragment = new WifiInfoQrCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(TAG, "onResume: ");
        // The timer runs on io and delivers on the main thread, because onComplete touches a view.
        Completable.timer(8, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        timerDisposable = d;
                    }

                    @Override
                    public void onComplete() {
                        confirmButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_wifi_info_qr_code, container, false);
        initViews(view);
		return view;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposal keeps a pending reveal or QR render from calling back after the fragment is
        // gone.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        if (qrCodeDisposable != null) {
            qrCodeDisposable.dispose();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public void initViews(View view) {
        qrCodeView = view.findViewById(R.id.view_qr_code);
        confirmButton = view.findViewById(R.id.view_button);
        confirmButton.setOnClickListener(this);
        View titleView = view.findViewById(R.id.view_title);
        // The title finishes the host activity directly, so the view_title case in onClick is not
        // reached through this view.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().finish();
            }
        });
        // Sets the host window to full brightness and keeps the screen on before the code is
        // rendered.
        setScreenBrightness(1.0f);

        generateQrCode();
    }

    /**
     * 1.0 means full brightness for this window only, and FLAG_KEEP_SCREEN_ON stays set
     * afterwards.
     */
    public void setScreenBrightness(float birghtness) {
        Window window = requireActivity().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = birghtness;
        window.setAttributes(layoutParams);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.view_button:
                ((WifiInfoQrCodeActivity)requireActivity()).showCountDownFragment();
                break;
            case R.id.view_title:
                requireActivity().finish();
                break;
            default:
                // Only confirmButton uses this listener; any other id throws.
                throw new IllegalStateException("Unexpected value: " + v.getId());
        }
	}

    private void generateQrCode() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Runs on the IO thread; if the fragment is detached, requireActivity throws and
                // Rx routes the exception to onError.
                WifiInfoQrCodeActivity activity = (WifiInfoQrCodeActivity) requireActivity();
                SetupInfo wifiInfo = activity.getSetupInfo();
                String cacheDir = activity.getCacheDir().getAbsolutePath();
                // The path is <cacheDir>/qrCode/wifi.jpeg, and each render overwrites the same
                // file.
                qrCodePath = cacheDir + File.separatorChar + "qrCode" + File.separatorChar + "wifi.jpeg";
                try {
                    // Creates the qrCode directory if it is missing.
                    FileUtils.forceMkdirParent(new File(qrCodePath));
                    // The Java literal puts a backslash before 1 and before 2, so SSID "Home" and
                    // password "pw" give the text \1Home\2pw.
                    String content = String.format("\\1%s\\2%s", wifiInfo.getSsid(), wifiInfo.getPassword());
                    Point screenPoint = new Point();
                    activity.getWindowManager().getDefaultDisplay().getSize(screenPoint);
                    // The code is as wide as the screen in pixels; the Boolean from
                    // QrCodeUtils.generate tells onNext whether to load the file.
                    emitter.onNext(QrCodeUtils.generate(screenPoint.x, content, qrCodePath));
                    emitter.onComplete();
                } catch (IOException e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Observer<Boolean>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        qrCodeDisposable = d;
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        Logger.info(TAG, "onNext: " + aBoolean);
                        if (aBoolean) {
                            // Memory and disk caches are skipped so Glide reads the freshly
                            // written file at the reused path.
                            Glide.with(qrCodeView).load(qrCodePath).skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(qrCodeView);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
