/*
 * Base for the home screen's fragments. It keeps one content view across view recreation, reports
 * page start and end outside debug builds, and collects Rx subscriptions that are dropped when the
 * fragment is destroyed. Subclasses build the view once in createContentView and rebind it in
 * bindContentView on each onCreateView. The cloud VIP helpers read and write a per-device cache
 * held by the host HomeActivity.
 */
package com.zennetra.picamera.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.vip.VipInfo;
import com.zennetra.picamera.report.CrashReporter;
import com.zennetra.picamera.utils.DeviceUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class HomeBaseFragment extends Fragment {
    protected View rootView = null;
    private static final String TAG = "HomeBaseFragment";

    protected abstract View createContentView(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup container);

    protected abstract void bindContentView(View rootView);

    protected abstract String getUmengTag();

    /**
     * Set by onPageStart and cleared by onPageEnd, so an end without a matching start reports
     * nothing.
     */
    private boolean pageTracking = false;
    protected final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Reports only when a start was recorded; in debug mode the flag is still cleared but nothing
     * is sent.
     */
    public void onPageEnd() {
        if (pageTracking) {
            Logger.info(TAG, "onPageEnd umengTag: " + getUmengTag());
            if (!DeviceUtils.isDebugMode())
                CrashReporter.trackPageEnd(getUmengTag());
            pageTracking = false;
        }

    }

    public void onPageStart() {
        Logger.info(TAG, "onPageStart umengTag: " + getUmengTag());
        if (!DeviceUtils.isDebugMode())
            CrashReporter.trackPageStart(getUmengTag());
        pageTracking = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is built once and reused. On later calls it is first detached from its old
        // parent, because a view can have only one parent and adding it again would throw.
        if (rootView == null) {
            rootView = createContentView(inflater, container);
        } else {
            ViewParent p = rootView.getParent();
            if (p != null) {
                ViewGroup group = (ViewGroup) p;
                group.removeView(rootView);
            }
        }
        // Runs on every onCreateView, including when the cached view is reused, so binding must be
        // safe to repeat.
        bindContentView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposal happens in onDestroy, not when the view is destroyed, so subscriptions outlive
        // a reused view; once disposed, the composite disposes anything added later right away.
        if (!disposables.isDisposed())
            disposables.dispose();
    }

    public void addDisposable(Disposable disposable) {
        if (disposable != null)
            disposables.add(disposable);
    }

    /**
     * 保存到DeviceCache中的到期时间数据等
     *
     * @param deviceIot 设备ID
     * @param vipInfo   保存数据
     */
    protected final void saveCloudVipExpireInfo(String deviceIot, VipInfo vipInfo) {
        // Returns silently when detached; otherwise the host must be a HomeActivity, since the
        // cast throws for any other activity.
        if (getActivity() == null) {
            Logger.warn(TAG, "saveCloudVipExpireInfo activity is null");
            return;
        }
        ((HomeActivity) getActivity()).putDeviceCache(deviceIot, vipInfo);
    }

    /**
     * 获取设备列表中保存的到期时间数据等
     *
     * @param deviceIot 设备ID
     * @return VipInfo数据
     */
    protected final VipInfo getCloudVipExpireInfo(String deviceIot) {
        // Returns null when the fragment is detached, so callers must handle a null result; the
        // cast again requires a HomeActivity host.
        if (getActivity() == null) {
            Logger.warn(TAG, "getCloudVipExpireInfo activity is null");
            return null;
        }

        return ((HomeActivity) getActivity()).getDeviceCache(deviceIot);
    }
}
