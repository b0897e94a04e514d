/*
 * Lists an NVR's sub-devices, with a title and a firmware-upgrade status on each row. Devices sit
 * in a SparseArray; rows read it by key, while the bulk actions walk it by keyAt. Each row gets
 * the UpgradeChecker for its device and registers the adapter as that checker's listener. Every
 * checker callback redraws the whole list and then forwards to the optional outer listener.
 * upgradeAll and resetAll act on every stored device.
 */
package com.zennetra.picamera.nvrsetting;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.nvrsetting.upgrade.UpgradeChecker;
import com.zennetra.picamera.view.SubDeviceUpgradeLayout;

public class ItemDeviceAdapter extends RecyclerView.Adapter<ItemDeviceAdapter.LocalViewHolder> implements UpgradeChecker.UpgradeListener {
    private SparseArray<CameraInfo> devices;
    private UpgradeChecker.UpgradeListener listener;

    public ItemDeviceAdapter(SparseArray<CameraInfo> devices) {
        this.devices = devices;
    }

    /**
     * Joins the channel label and number with the state text after a full-width colon: channel 3
     * with state text S gives the label, then "3", then "：S". Either part is left out when the
     * channel index is not positive or the state text is empty, and a null device gives an empty
     * string.
     */
    private String buildTitle(CameraInfo device) {
        StringBuilder sb = new StringBuilder();
        if (device != null && device.getChannelIndex() > 0) {
            sb.append(App.getInstance().getString(R.string.channel) + device.getChannelIndex());
        }
        if (device != null && !TextUtils.isEmpty(device.getDeviceStateText())) {
            sb.append("：" + device.getDeviceStateText());
        }
        return sb.toString();
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView redDotView;
        private SubDeviceUpgradeLayout upgradeLayout;

        public LocalViewHolder(View view) {
            super(view);
            nameView = (TextView)view.findViewById(R.id.view_device_name);
            redDotView = (ImageView)view.findViewById(R.id.view_red_dot);
            upgradeLayout = (SubDeviceUpgradeLayout)view.findViewById(R.id.layout_status);
        }
    }

    @Override
    public void onStateChanged() {
        // notifyDataSetChanged rebinds every row, so each row re-reads its checker's state.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onStateChanged();
        }
    }

    @Override
    public void onUpgradeFinished() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.onUpgradeFinished();
        }
    }

    @Override
    public void onUpgradeProgress(boolean start, UpgradeChecker upgradeChecker) {
        notifyDataSetChanged();
        if (listener != null) {
            listener.onUpgradeProgress(start, upgradeChecker);
        }
    }

    @Override
    public int getItemCount() {
        return devices != null ? devices.size() : 0;
    }

    public SparseArray<CameraInfo> getDevices() {
        return devices;
    }

    @Override
    public void onBindViewHolder(@NonNull LocalViewHolder holder, int position) {
        // Reads by key, not by index: position 0 reads key 1, so rows line up only when the keys
        // run from 1 to size. A missing key yields null, which buildTitle turns into an empty
        // title.
        CameraInfo deviceInfo = devices.get(position + 1);

        holder.nameView.setText(buildTitle(deviceInfo));
        final UpgradeChecker checker = UpgradeChecker.forDevice(deviceInfo);
        // Each bind sets this adapter as the checker's listener, so state changes reported by the
        // checker refresh the list.
        checker.setListener(this);

        // State 0 or 1 shows the version, 2 shows available with a red dot, 4 shows upgrading, 6
        // shows done, and 5 shows failed with a red dot. Any other state shows the version with no
        // red dot.
        if (checker.getState() == 0
                || checker.getState() == 1) {
            holder.upgradeLayout.setVersion(checker.getVersion());
            holder.redDotView.setVisibility(View.GONE);
        } else if (checker.getState() == 2) {
            holder.upgradeLayout.showUpgradeAvailable();
            holder.redDotView.setVisibility(View.VISIBLE);
        } else if (checker.getState() == 4) {
            holder.upgradeLayout.showUpgrading();
            holder.redDotView.setVisibility(View.GONE);
        } else if (checker.getState() == 6) {
            holder.upgradeLayout.showUpgradeDone();
            holder.redDotView.setVisibility(View.GONE);
        } else if (checker.getState() == 5) {
            holder.upgradeLayout.showUpgradeFailed();
            holder.redDotView.setVisibility(View.VISIBLE);
        } else {
            holder.upgradeLayout.setVersion(checker.getVersion());
            holder.redDotView.setVisibility(View.GONE);
        }

        // A fresh listener replaces the one from any earlier bind of this holder and captures the
        // checker for the device now shown.
        holder.upgradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checker.handleClick();
            }
        });
    }

    @Override
    @NonNull
    public LocalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nvr_sub_device, parent, false);
        return new LocalViewHolder(view);
    }

    public void setListener(UpgradeChecker.UpgradeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDeviceChanged(CameraInfo deviceInfo) {
        // A device change is passed on to the outer listener as onUpgradeFinished.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onUpgradeFinished();
        }
    }

    public void resetAll() {
        // Iterates with keyAt, so every stored device is reset whatever its keys are.
        for (int i=0; i<devices.size(); i++) {
            int key = devices.keyAt(i);
            CameraInfo deviceInfo = devices.get(key);
            UpgradeChecker checker = UpgradeChecker.forDevice(deviceInfo);
            checker.reset();
        }
    }

    /**
     * Returns true when at least one device reported needsUpgrade and had upgrade called; an empty
     * array returns false.
     */
    public boolean upgradeAll() {
        boolean start = false;
        for (int i=0; i<devices.size(); i++) {
            int key = devices.keyAt(i);
            CameraInfo deviceInfo = devices.get(key);
            UpgradeChecker checker = UpgradeChecker.forDevice(deviceInfo);
            if (checker.needsUpgrade()) {
                checker.upgrade();
                start = true;
            }
        }
        return start;
    }
}
