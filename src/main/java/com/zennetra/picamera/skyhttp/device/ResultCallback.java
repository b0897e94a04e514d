/*
 * Receives a VIP lookup's outcome: a Disposable, the resulting VipInfo, or a failure code with its
 * message.
 */
package com.zennetra.picamera.skyhttp.device;

import com.zennetra.picamera.bean.vip.VipInfo;

import io.reactivex.disposables.Disposable;

public interface ResultCallback
{


    void onSubscribe(Disposable d);

    void onResult(VipInfo data);

    void onFailed(int code, String message);
}
