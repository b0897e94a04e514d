/*
 * Offers a static track method that takes a ResultCallback and a Disposable and returns without
 * using them.
 */
package com.zennetra.picamera.skyhttp.device;

import io.reactivex.disposables.Disposable;

public final class SubscriptionHelper
{

    public static void track(ResultCallback callback, Disposable d)
    {
        return ;
    }
}
