package com.zennetra.picamera.nvr;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;

/**
 * The channels (sub-devices) of an NVR or two-lens camera, in channel order, with one of them
 * marked as selected.
 */
public class NvrSubDeviceAdapter extends BaseAdapter {

    private final Context context;
    private final SparseArray<CameraInfo> cameras;
    private int selectedPosition = -1;

    public NvrSubDeviceAdapter(Context context, SparseArray<CameraInfo> cameras) {
        this.context = context;
        this.cameras = cameras != null ? cameras : new SparseArray<CameraInfo>();
    }

    @Override
    public int getCount() {
        return cameras.size();
    }

    @Override
    public CameraInfo getItem(int position) {
        return position >= 0 && position < cameras.size() ? cameras.valueAt(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return cameras.keyAt(position);
    }

    /**
     * "Channel N" (N counting from 1) followed by the channel camera's name.
     */
    public String getChannelName(int position) {
        if (position < 0 || position >= cameras.size()) {
            return "";
        }
        CameraInfo camera = cameras.valueAt(position);
        String channel = context.getString(R.string.nvr_channel_n, cameras.keyAt(position));
        return camera == null ? channel : channel + " " + camera.getDisplayName();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_nvr_channel, parent, false);
        TextView name = view.findViewById(R.id.view_text);
        name.setText(getChannelName(position));
        view.setSelected(position == selectedPosition);
        name.setTextColor(context.getResources().getColor(position == selectedPosition ? R.color.colorPrimary : R.color.black));
        return view;
    }
}
