/*
 * RecyclerView adapter for the camera tab list that keeps two lists: the live list passed to
 * updateList, which every bind and count reads, and a snapshot built from new CameraInfo objects
 * that serves as the old side of the next diff. updateList snapshots the incoming list and runs
 * DiffUtil against the previous snapshot. It then forwards the resulting insert, remove, move and
 * change batches to the adapter's notify calls. Change payloads arrive as a Bundle of boolean
 * flags, and each set flag triggers its own refresh call on the item view instead of a full
 * rebind. Holders pass player start, stop and release calls to their item view, and a recycled
 * holder always releases its player.
 */
package com.zennetra.picamera.home.tabcamera;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.home.RecyItemTouchHelperCallback;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.device.AliDeviceInfo;
import com.sky.clientcommon.Logger;

import java.util.ArrayList;
import java.util.List;

public class CameraListPlayAdapter extends RecyclerView.Adapter<CameraListPlayAdapter.CameraListViewHolder> implements RecyItemTouchHelperCallback.DraggableAdapter
{
    private final static String TAG = "CameraListPlayAdapter";
    public final static int VIEW_TYPE_CAMERA = 0x1;
    public final static int VIEW_TYPE_NVR = 0x2;
    public final static int VIEW_TYPE_BINOCULAR = 0x3;
    public final static String NICK_NAME_KEY = "nickName";
    public final static String IMAGE_KEY = "image";
    public final static String ONLINE_KEY = "online";
    public final static String IPC_STATUS_KEY = "ipcStatus";
    public final static String MESSAGE_KEY = "message";//消息
    public final static String SETTING_KEY = "setting";
    public final static String PROPERTY_KEY = "property";

    /**
     * Live list from the last updateList (or an empty list if that call got null); getItemCount,
     * getItemViewType, the bind methods and getItems all read it.
     */
    private List<CameraInfo> cameraList = new ArrayList<>();
    /**
     * Snapshot that acts as the old side of the next diff; only updateList and notifyDataChanged
     * replace it, and never with null.
     */
    private List<CameraInfo> displayedList = new ArrayList<>();

    /**
     * Wraps each entry's device info in a new AliDeviceInfo and a new CameraInfo, then calls
     * updateFrom to carry the remaining state across. The snapshot therefore holds its own
     * CameraInfo objects, not the caller's. A null input returns null, and callers turn that into
     * an empty list.
     */
    private List<CameraInfo> copyCameraList(List<CameraInfo> src) {
        if (src == null) {
            return  null;
        }

        List<CameraInfo> result = new ArrayList<>(src.size());
        for (CameraInfo cameraInfo : src) {
            AliDeviceInfo info = new AliDeviceInfo(cameraInfo.getDeviceInfo());
            CameraInfo copy = new CameraInfo(info);
            copy.updateFrom(cameraInfo);
            result.add(copy);
        }

        return result;
    }

    public void updateList(List<CameraInfo> list) {
        Logger.d(TAG, "updateList");
        //第一步：copyList
        List<CameraInfo> copyList = copyCameraList(list);

        //第二步：计算差异
        List<CameraInfo> oldList = displayedList;
        // The old snapshot is captured before this line replaces it. cameraList must be set before
        // the diff is dispatched, because the notify calls make RecyclerView read counts and items
        // from it. Example: 3 old items and a null list give two empty lists, and the diff
        // dispatches onRemoved(0, 3).
        displayedList = copyList == null ? new ArrayList<CameraInfo>() : copyList;
        this.cameraList = list == null ? new ArrayList<>() : list;
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new CameraItemDiffCallback(oldList, cameraList));

        //第三步：通知数据集合的更新
        CameraListUpdateCallback callback = new CameraListUpdateCallback(this);
        diffResult.dispatchUpdatesTo(callback);
    }

    /**
     * Forwards each batched DiffUtil update to the matching range notify call and passes the
     * change payload through, so it reaches the payload-aware onBindViewHolder.
     */
    private class CameraListUpdateCallback implements ListUpdateCallback {
        @NonNull
        private CameraListPlayAdapter adapter;
        public CameraListUpdateCallback(@NonNull CameraListPlayAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onInserted(int position, int count) {
            adapter.notifyItemRangeInserted(position, count);
        }

        @Override
        public void onRemoved(int position, int count) {
            adapter.notifyItemRangeRemoved(position, count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            adapter.notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onChanged(int position, int count, Object payload) {
            adapter.notifyItemRangeChanged(position, count, payload);
        }
    }

    @Override
    public int getItemCount() {
        return cameraList != null ? cameraList.size() : 0;
    }


    @Override
    public int getItemViewType(int position) {
        // The NVR check runs first, so an item that is both NVR and binocular gets the NVR view;
        // an item that is neither gets the plain camera view.
        CameraInfo cameraInfo = cameraList.get(position);
        if(cameraInfo.isNvrType()) {
            return VIEW_TYPE_NVR;
        }else if(cameraInfo.isBinocular()){
            return VIEW_TYPE_BINOCULAR;
        }else {
            return VIEW_TYPE_CAMERA;
        }
    }

    @Override
    public List<CameraInfo> getItems() {
        // Returns the live list itself, not a copy, so changes made through it show up in binding
        // right away but reach the diff snapshot only after notifyDataChanged.
        return cameraList;
    }

    /**
     * displayedList takes a copy of cameraList, so the next updateList diffs against this snapshot
     * even if the live list is changed in place.
     */
    @Override
    public void notifyDataChanged() {
        List<CameraInfo> copyList = copyCameraList(cameraList);
        displayedList = copyList == null ? new ArrayList<CameraInfo>() : copyList;
    }

    @Override
    public View getHeaderView() {
        // No header view is supplied.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull CameraListViewHolder holder, int position) {
        Logger.d(TAG, "onBindViewHolder position:" + position);
        CameraInfo cameraInfo = cameraList.get(position);
        holder.setCameraInfo(cameraInfo);
    }

    @Override
    public void onBindViewHolder(@NonNull CameraListViewHolder holder, int position, @NonNull List<Object> payloads) {
        Logger.d(TAG, "onBindViewHolder:" + position);
        // A full bind runs when the payload list is empty or its first element is not a Bundle.
        // Only the first payload is inspected, even if RecyclerView merged several.
        if (payloads.isEmpty()) {
            Logger.d(TAG, "onBindViewHolder payloads is empty:" + position);
        } else {
            Logger.d(TAG, "payloads:" + payloads.size());
            Object payload = payloads.get(0);
            // The flags are checked independently, so one Bundle can trigger several item view
            // calls; ONLINE_KEY and IPC_STATUS_KEY both lead to onShow.
            if(payload instanceof Bundle) {
                Bundle bundle = (Bundle) payload;
                Logger.d(TAG, "bundle size:" + bundle.size() + "," + bundle);
                if(bundle.getBoolean(NICK_NAME_KEY, false)) {
                    ((TabCameraView)(holder.itemView)).refresh();
                }
                if(bundle.getBoolean(ONLINE_KEY, false)) {
                    ((TabCameraView)(holder.itemView)).onShow();
                }
                if(bundle.getBoolean(IPC_STATUS_KEY, false)) {
                    ((TabCameraView)(holder.itemView)).onShow();
                }
                if(bundle.getBoolean(IMAGE_KEY, false)) {
                    ((TabCameraView)(holder.itemView)).onDestroy();
                }
                if(bundle.getBoolean(MESSAGE_KEY, false)) {
                    ((TabCameraView)(holder.itemView)).onCreate();
                }
                if(bundle.getBoolean(SETTING_KEY, false)) {
                    ((TabCameraView)(holder.itemView)).onHide();
                }
                if(bundle.getBoolean(PROPERTY_KEY, false)) {
                    // Reads the item at the bound position from the live list, then asks for a
                    // property load for it.
                    CameraInfo cameraInfo = cameraList.get(position);
                    refreshDeviceProperty(cameraInfo);
                }
                // Partial update handled, no full rebind needed
                return;
            } else {

                Logger.d(TAG, "obj:" + payload + ", type:" + payload.getClass());
            }
        }
        onBindViewHolder(holder, position);
    }

    private void refreshDeviceProperty(CameraInfo cameraInfo){
        // NVR and sub devices never trigger a load. For other devices both callbacks only log, so
        // nothing here updates the view from the result.
        if(cameraInfo.isNvrType() || cameraInfo.isSubDevice()){
            Logger.d(TAG, "NVR or sub device don't need refresh property");
            return;
        }
        DevicePropertyLoader.getInstance().loadDeviceProperty(cameraInfo, new DevicePropertyLoader.DeviceSettingsCallback() {
            @Override
            public void onSuccess(@NonNull DeviceProperty deviceProperty) {
                Logger.verbose(TAG, "onSuccess: ");
            }

            @Override
            public void onFailed() {
                Log.d(TAG, "onFailed: ");
            }
        });
    }

    @NonNull
    @Override
    public CameraListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Logger.d(TAG, "onCreateViewHolder:, viewType:" + viewType);
        View view = null;
        // Any view type other than NVR or binocular, known or unknown, gets the plain camera item
        // view.
        if(viewType == VIEW_TYPE_CAMERA) {
            view = new CameraItemView2(parent.getContext(), null);
        } else if(viewType == VIEW_TYPE_NVR) {
            view = new NVRItemView(parent.getContext(), null);
        } else if(viewType == VIEW_TYPE_BINOCULAR) {
            view = new BinocularItemView2(parent.getContext(), null);
        } else {
            view = new CameraItemView2(parent.getContext(), null);
        }

        CameraListViewHolder cameraListViewHolder = new CameraListViewHolder(view);
        Logger.d(TAG, "onCreateViewHolder:" + cameraListViewHolder);
        return cameraListViewHolder;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        Logger.verbose(TAG, "onViewDetachedFromWindow:" + recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull CameraListViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        Logger.verbose(TAG, "onViewAttachedToWindow:" + holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull CameraListViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        Logger.verbose(TAG, "onViewDetachedFromWindow:" + holder);
    }

    @Override
    public void onViewRecycled(@NonNull CameraListViewHolder holder) {
        super.onViewRecycled(holder);
        Logger.verbose(TAG, "onViewRecycled:" + holder);
        // Releases the item view's player before the holder is reused for another camera.
        holder.releasePlayer();
    }

    /**
     * Each lifecycle call casts itemView to CameraItemLifecycle, so every view created in
     * onCreateViewHolder has to implement that interface.
     */
    public class CameraListViewHolder extends RecyclerView.ViewHolder implements CameraItemLifecycle{

        public CameraListViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void startPlayer() {
            ((CameraItemLifecycle) itemView).startPlayer();
        }

        @Override
        public void releasePlayer() {
            ((CameraItemLifecycle) itemView).releasePlayer();
        }

        @Override
        public void stopPlayer() {
            ((CameraItemLifecycle) itemView).stopPlayer();
        }

        @Override
        public void setCameraInfo(CameraInfo cameraInfo) {
            ((CameraItemLifecycle) itemView).setCameraInfo(cameraInfo);
        }
    }
}
