package com.zennetra.picamera.home.tabcamera;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.home.RecyItemTouchHelperCallback;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices tab's list: the banner as header (when set), then one row per device (a call room,
 * a binocular camera or any other device). A partial update carries a Bundle whose keys name what
 * changed ("message": unread mark, "setting": upgrade mark, "property": state and name).
 */
public class CameraListAdapter extends RecyclerView.Adapter<CameraListViewHolder>
        implements RecyItemTouchHelperCallback.DraggableAdapter {

    static final int VIEW_TYPE_BANNER = 0;
    static final int VIEW_TYPE_CAMERA = 1;
    static final int VIEW_TYPE_BINOCULAR = 2;
    static final int VIEW_TYPE_CALL_ROOM = 3;

    private final CameraItemView.ItemClickListener itemListener;
    private List<CameraInfo> deviceList = new ArrayList<>();
    private View bannerView;

    public CameraListAdapter(CameraItemView.ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public List<CameraInfo> getDeviceList() {
        return deviceList;
    }

    /**
     * A copy of the list is shown, so reordering by drag does not reorder the caller's list. Null
     * shows no devices.
     */
    public void setDeviceList(List<CameraInfo> devices) {
        deviceList = devices == null ? new ArrayList<>() : new ArrayList<>(devices);
        notifyDataSetChanged();
    }

    public void setBannerView(View bannerView) {
        this.bannerView = bannerView;
        notifyDataSetChanged();
    }

    public View getBannerView() {
        return bannerView;
    }

    @Override
    public List<CameraInfo> getItems() {
        return deviceList;
    }

    @Override
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public View getHeaderView() {
        return bannerView;
    }

    private int offset() {
        return bannerView == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return deviceList.size() + offset();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < offset()) {
            return VIEW_TYPE_BANNER;
        }
        CameraInfo camera = deviceList.get(position - offset());
        if (camera.isCallRoom()) {
            return VIEW_TYPE_CALL_ROOM;
        }
        return camera.isBinocular() ? VIEW_TYPE_BINOCULAR : VIEW_TYPE_CAMERA;
    }

    @NonNull
    @Override
    public CameraListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_BANNER) {
            if (bannerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            view = bannerView;
        } else if (viewType == VIEW_TYPE_BINOCULAR) {
            BinocularItemView binocular = new BinocularItemView(parent.getContext(), null);
            binocular.setOnUnreadButtonListener(new CameraItemView.OnUnreadButtonListener() {
                @Override
                public void onVideoClick(CameraInfo camera) {
                    itemListener.onPlaybackClick(camera);
                }

                @Override
                public void onNewsClick(CameraInfo camera) {
                    itemListener.onMessageClick(camera);
                }

                @Override
                public void onSettingClick(CameraInfo camera) {
                    itemListener.onDeviceClick(camera);
                }
            });
            view = binocular;
        } else if (viewType == VIEW_TYPE_CALL_ROOM) {
            view = new TvVideoCallItemView(parent.getContext(), null);
        } else {
            CameraItemView item = new CameraItemView(parent.getContext(), null);
            item.setItemClickListener(itemListener);
            view = item;
        }
        if (!(view.getLayoutParams() instanceof RecyclerView.LayoutParams)) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            RecyclerView.LayoutParams rlp = lp instanceof ViewGroup.MarginLayoutParams
                    ? new RecyclerView.LayoutParams((ViewGroup.MarginLayoutParams) lp)
                    : new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(rlp);
        }
        return new CameraListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CameraListViewHolder holder, int position) {
        if (position >= offset()) {
            holder.bindCameraInfo(deviceList.get(position - offset()));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CameraListViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty() || !(payloads.get(0) instanceof Bundle) || !(holder.itemView instanceof TabCameraView)) {
            onBindViewHolder(holder, position);
            return;
        }
        TabCameraView row = (TabCameraView) holder.itemView;
        Bundle bundle = (Bundle) payloads.get(0);
        if (bundle.getBoolean("message", false)) {
            row.onCreate();
        }
        if (bundle.getBoolean("setting", false)) {
            row.onHide();
        }
        if (bundle.getBoolean("property", false)) {
            row.refresh();
            row.onShow();
            // the visible row's camera state (online, SD card ...) is asked again and shown when it comes
            DevicePropertyLoader.getInstance().load(deviceList.get(position - offset()), new DevicePropertyLoader.PropertyCallback() {
                @Override
                public void onSuccess(DeviceProperty property) {
                    row.refresh();
                    row.onShow();
                }

                @Override
                public void onFailed() {
                }
            });
        }
    }
}
