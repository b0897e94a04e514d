/*
 * Fragment hosted by AcousticSendActivity that shows a device status-light GIF and one button that
 * drives the host. Early presses call sendAcoustic, and after the host calls showSendComplete the
 * same button calls goNextStep instead. The button stays disabled for five seconds after the view
 * is built, and it is also re-enabled on pause. The GIF URL comes from DeviceInfoRepository.
 * Missing device data is fetched in the background and the lookup is run again, and those fetches
 * are tracked so they are dropped when the view is destroyed.
 */
package com.zennetra.picamera.newcamera.wireless;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.DeviceDetail;
import com.zennetra.picamera.bean.NetworkConfig;
import com.zennetra.picamera.capability.RxResponse;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.utils.DeviceInfoRepository;
import com.zennetra.picamera.view.CommonTitleView;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AcousticSendFragment extends Fragment implements View.OnClickListener {

    /**
     * Attaches an empty argument Bundle. The fragment reads nothing from it, because its setup
     * data comes from the host AcousticSendActivity.
     */
    public static AcousticSendFragment newInstance() {
        Bundle args = new Bundle();
        AcousticSendFragment fragment = new AcousticSendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private Button nextButton;
    private TextView hintText;
    /**
     * Handle for the 5-second delay that unlocks the next button; onPause disposes it so the
     * delayed enable cannot fire after the pause.
     */
    private Disposable timerDisposable;
    /**
     * Holds the network fetches started by loadStatusImage and is cleared in onDestroyView.
     * Calling clear rather than dispose keeps the container usable if the view is created again.
     */
    private final CompositeDisposable fetchDisposables = new CompositeDisposable();

    private static final String TAG = "AcousticSendFragment";

    /**
     * Resolves the status-light GIF URL step by step: SetupInfo from the host, then the cached
     * DeviceDetail by device name, its NetworkConfig, the image key, and finally that key's entry
     * in the file URL map. If the detail or config is not cached yet, it starts a fetch and
     * returns early. A successful fetch reruns this method, which reads the repository again
     * rather than using the response object.
     */
    private void loadStatusImage() {
        AcousticSendActivity activity = (AcousticSendActivity) requireActivity();
        SetupInfo setupInfo = activity.getSetupInfo();
        String statusImageUrl = null;
        String productKey;
        if (setupInfo != null) {
            productKey = setupInfo.getProductKey();
            DeviceDetail deviceDetail = DeviceInfoRepository.getInstance().getDeviceDetail(setupInfo.getDeviceName());
            if (deviceDetail != null) {
                NetworkConfig networkConfig = deviceDetail.getNetworkConfig();
                if (networkConfig != null) {
                    String cameraStatusLightImg = networkConfig.getCameraStatusLightImage();
                    if (cameraStatusLightImg != null) {
                        Map<String, String> fileUrlMap = deviceDetail.getFileUrlMap();
                        if (fileUrlMap != null) {
                            statusImageUrl = fileUrlMap.get(cameraStatusLightImg);
                        } else {
                            Logger.log(TAG, "initUI: fileUrlMap is null");
                        }
                    } else {
                        Logger.log(TAG, "initUI: getCameraStatusLightImage is null");
                    }
                } else {
                    Logger.log(TAG, "initUI: networkConfig is null");
                    // retry(3) resubscribes after up to three errors, giving up to four attempts;
                    // results come back on the main thread because the callback touches views.
                    deviceDetail.fetchNetworkConfig().subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .retry(3)
                            .subscribe(new SingleObserver<RxResponse<NetworkConfig>>() {
                                @Override
                                public void onSubscribe(Disposable disposable) {
                                    fetchDisposables.add(disposable);
                                }

                                @Override
                                public void onSuccess(RxResponse<NetworkConfig> deviceDetailRxResponse) {
                                    loadStatusImage();
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            });
                    // Skips the image load here; the load happens in the rerun after the fetch
                    // succeeds.
                    return;
                }
            } else {
                DeviceInfoRepository.getInstance().fetchDeviceDetail(productKey, setupInfo.getDeviceName(), true)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retry(3)
                        .subscribe(new SingleObserver<RxResponse<DeviceDetail>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                fetchDisposables.add(d);
                            }

                            @Override
                            public void onSuccess(RxResponse<DeviceDetail> deviceDetailRxResponse) {
                                loadStatusImage();
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                            }
                        });
                return;
            }
        } else {
            Logger.log(TAG, "initUI: setupInfo is null");
        }
        // Reached with a null URL whenever setupInfo, the image key or the URL map was missing;
        // Glide is still called, with the loading placeholder set.
        Logger.log(TAG, "initUI: " + statusImageUrl);
        Glide.with(statusImage)
                .asGif()
                .placeholder(R.drawable.image_loading)
                .load(statusImageUrl)
                .into(statusImage);
    }

    private CommonTitleView titleView = null;

    private ImageView statusImage;

    /**
     * Called by the host once sending is done; relabeling the button to next_step is what switches
     * onClick from sending to advancing.
     */
    void showSendComplete() {
        nextButton.setEnabled(true);
        nextButton.setText(R.string.next_step);
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(R.string.acoustic_has_send);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_title:
                requireActivity().finish();
                break;
            case R.id.view_button:
                // The button's label is its state. The next_step text advances, and any other
                // label sends the acoustic signal and disables the button until showSendComplete,
                // onPause or the 5-second timer enables it again.
                if (TextUtils.equals(getString(R.string.next_step), nextButton.getText())) {
                    ((AcousticSendActivity) requireActivity()).goNextStep();
                } else {
                    nextButton.setEnabled(false);
                    ((AcousticSendActivity) requireActivity()).sendAcoustic();
                }
                break;
            default:
                // Only the title and the button register this fragment as their listener in
                // initViews, so any other id throws.
                throw new IllegalStateException("Unexpected value: " + view.getId());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_acoustic_send, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        // Re-enables the button on pause, because the disposed timer will no longer enable it.
        nextButton.setEnabled(true);
    }

    @Override
    public void onDestroyView() {
        fetchDisposables.clear();
        super.onDestroyView();
    }

    public void initViews(View root) {
        titleView = root.findViewById(R.id.view_title);
        titleView.setOnClickListener(this);
        nextButton = root.findViewById(R.id.view_button);
        nextButton.setOnClickListener(this);
        // Starts disabled; the 5-second timer below enables it.
        nextButton.setEnabled(false);
        hintText = root.findViewById(R.id.view_hint);
        hintText.setText(R.string.acoustic_has_send);
        statusImage = root.findViewById(R.id.view_hint_picture);
        // Must run after statusImage is assigned above, since loadStatusImage loads the GIF into
        // it.
        loadStatusImage();
        Completable.timer(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        timerDisposable = d;
                    }

                    @Override
                    public void onComplete() {
                        nextButton.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }
}
