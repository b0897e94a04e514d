/*
 * Looks up a camera's cloud-storage VIP expiry on an io thread and reports it to a ResultCallback
 * on the Android main thread. Binocular cameras query a list by their child ids and merge it into
 * one VipInfo, while other cameras query a single record by their own id. The result travels as an
 * RxResponse whose code is 200 on success or 0 when the body or its data is missing. The observer
 * turns code 200 into onResult and any other code into onFailed, and exceptions thrown while
 * calling the service also end in onFailed with code 0.
 */
package com.zennetra.picamera.skyhttp.device;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.vip.VipInfo;
import com.zennetra.picamera.capability.RxResponse;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.skyhttp.api.CloudStorageVipApi;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.Response;

public class DeviceInfoLoader
{

    public static void loadDeviceInfo(final CameraInfo   cameraInfo, final ResultCallback callback)
    {
        Observable.create(new ObservableOnSubscribe<RxResponse<VipInfo>>()
        {
            @Override
            public void subscribe(ObservableEmitter<RxResponse<VipInfo>> emitter) throws Exception
            {
                CloudStorageVipApi cloudStorageVipApi = ApiClient.getCloudStorageVipApi();
                // Starts as a success reply; only the missing-body branches below overwrite the
                // code, flag and message.
                RxResponse<VipInfo> vipResponse = new RxResponse<>();
                vipResponse.setCode(200);
                vipResponse.setSuccess(true);
                vipResponse.setMessage("success");
                VipInfo info = null;
                if(cameraInfo.isBinocular()) {
                    Response<ApiResponse<List<VipInfo>>> response =
                            cloudStorageVipApi.getVipExpireInfoList(cameraInfo.getChildIotIds()).execute();
                    if(response.body() != null && response.body().getData() != null) {
                        List<VipInfo> list = response.body().getData();
                        // A fresh entry with status 0 is the fallback, so an empty list, or one
                        // holding only status 0 entries, still yields a non-null result. A status
                        // outside 0, 1 and 2 leaves the current choice unchanged. Example:
                        // statuses 2, 0, 2, 1 select the last entry, and statuses 2, 0 select the
                        // first.
                        info = new VipInfo();
                        info.setVipStatus(0);
                        // status 1 wins at once, otherwise the last status 2 entry is kept
                        for(VipInfo vipInfo: list) {
                            if (vipInfo.getVipStatus() == 0)
                                continue;
                            if (vipInfo.getVipStatus() == 1) {
                                info = vipInfo;
                                break;
                            } else if (vipInfo.getVipStatus() == 2) {
                                info = vipInfo;
                                continue;
                            }
                            if(info==null) {
                                info = vipInfo;
                            }
                        }
                    } else {
                        vipResponse.setCode(0);
                        vipResponse.setSuccess(false);
                        // The failure message is the HTTP status message of the response.
                        vipResponse.setMessage(response.message());
                    }

                } else {
                    Response<ApiResponse<VipInfo>> response = cloudStorageVipApi.getVipExpireInfo(cameraInfo.getIotId()).execute();
                    if(response.body() != null && response.body().getData() != null) {
                        info = response.body().getData();
                    } else {
                        vipResponse.setCode(0);
                        vipResponse.setSuccess(false);
                        vipResponse.setMessage(response.message());
                    }
                }
                vipResponse.setData(info);
                emitter.onNext(vipResponse);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<RxResponse<VipInfo>>()
        {
            @Override
            public void onSubscribe(Disposable d)
            {

            }

            @Override
            public void onNext(RxResponse<VipInfo> response)
            {
                // Only code 200 reaches onResult; code 0 from a missing body goes to onFailed with
                // the HTTP message.
                if(response.getCode() == 200) {
                    callback.onResult(response.getData());
                }else {
                    callback.onFailed(response.getCode(), response.getMessage());
                }
            }

            @Override
            public void onError(Throwable e)
            {
                // Observable.create routes an exception thrown in subscribe, such as an
                // IOException from execute, to this method; it reuses code 0, the same code used
                // for a missing body.
                callback.onFailed(0, e.toString());
            }

            @Override
            public void onComplete()
            {

            }
        });
    }

}
