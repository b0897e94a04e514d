package com.zennetra.picamera.home.tabcamera;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.zennetra.picamera.bean.CameraInfo;

import java.util.List;

/**
 * Compares two device lists for the list-play adapter: the same device is the same iotId; a
 * changed name or online state becomes a partial update (NICK_NAME_KEY, ONLINE_KEY).
 */
public class CameraItemDiffCallback extends DiffUtil.Callback {
    private final List<CameraInfo> oldList;
    private final List<CameraInfo> newList;

    public CameraItemDiffCallback(List<CameraInfo> oldList, List<CameraInfo> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList == null ? 0 : oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList == null ? 0 : newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return TextUtils.equals(oldList.get(oldItemPosition).getIotId(), newList.get(newItemPosition).getIotId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return getChangePayload(oldItemPosition, newItemPosition) == null;
    }

    private static int status(CameraInfo camera) {
        return camera.getDeviceInfo() == null ? 0 : camera.getDeviceInfo().getStatus();
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        CameraInfo oldCamera = oldList.get(oldItemPosition);
        CameraInfo newCamera = newList.get(newItemPosition);
        Bundle payload = new Bundle();
        if (!TextUtils.equals(oldCamera.getDisplayName(), newCamera.getDisplayName())) {
            payload.putBoolean(CameraListPlayAdapter.NICK_NAME_KEY, true);
        }
        if (status(oldCamera) != status(newCamera)) {
            payload.putBoolean(CameraListPlayAdapter.ONLINE_KEY, true);
        }
        return payload.isEmpty() ? null : payload;
    }
}
