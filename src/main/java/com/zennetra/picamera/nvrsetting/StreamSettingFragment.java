package com.zennetra.picamera.nvrsetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.StreamConfig;
import com.zennetra.picamera.bean.response.VideoEncoderOptions;
import com.zennetra.picamera.bean.response.option.OptionRange;
import com.zennetra.picamera.bean.response.option.OptionStringList;
import com.zennetra.picamera.codec.ChangeUtils;
import com.zennetra.picamera.utils.ProtocolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One stream (main or sub) of an NVR channel: codec, resolution and rate control picked among the
 * channel's options (the config keeps their codes), frame rate, bitrate and GOP typed within the ranges shown as
 * hints. getEncoderConfig gives the stream config with the edits applied. The LAN camera's
 * fragment (onvif.setting.StreamSettingFragment) is the same for its ONVIF encoder; both use one
 * layout.
 */
public class StreamSettingFragment extends Fragment {

    private StreamConfig encoderConfig;
    private VideoEncoderOptions encoderOptions;
    private boolean settingsEnabled = true;
    private String streamProfile;
    private Spinner encodeView;
    private Spinner resolutionView;
    private Spinner rateControlView;
    private EditText fpsView;
    private EditText bitrateView;
    private EditText gopView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_onvif_stream_setting, container, false);
        encodeView = root.findViewById(R.id.view_video_encode);
        resolutionView = root.findViewById(R.id.onvif_stream_resolution);
        rateControlView = root.findViewById(R.id.onvif_stream_rate_control);
        fpsView = root.findViewById(R.id.onvif_stream_fps);
        bitrateView = root.findViewById(R.id.onvif_stream_bitrate);
        gopView = root.findViewById(R.id.onvif_stream_gop);
        refresh();
        return root;
    }

    public void setEncoderConfig(StreamConfig encoderConfig) {
        this.encoderConfig = encoderConfig;
        refresh();
    }

    public void setEncoderOptions(VideoEncoderOptions encoderOptions) {
        this.encoderOptions = encoderOptions;
        refresh();
    }

    /** The rows can be edited only for channels whose protocol takes stream settings. */
    public void setSettingsEnabled(boolean enabled) {
        settingsEnabled = enabled;
        refresh();
    }

    public void setStreamProfile(String profile) {
        streamProfile = profile;
    }

    private void refresh() {
        if (encodeView == null) {
            return;
        }
        View[] rows = {encodeView, resolutionView, rateControlView, fpsView, bitrateView, gopView};
        for (View row : rows) {
            row.setEnabled(settingsEnabled && encoderConfig != null && encoderOptions != null);
        }
        if (encoderConfig == null || encoderOptions == null) {
            return;
        }
        bind(encodeView, encoderOptions.getEncodeOption(), ChangeUtils.encoderName(encoderConfig.getCodec()));
        bind(resolutionView, encoderOptions.getResolutionOption(),
                ProtocolUtils.getValueOrEmpty(ProtocolUtils.getResolutionMap(), encoderConfig.getVencSize()));
        bind(rateControlView, encoderOptions.getRateControlOption(),
                ProtocolUtils.getValueOrEmpty(ProtocolUtils.getBitrateModes(), encoderConfig.getFixBps()));
        show(fpsView, encoderConfig.getFps(), encoderOptions.getFpsOption());
        show(bitrateView, encoderConfig.getBps(), encoderOptions.getBitrateOption());
        show(gopView, encoderConfig.getGop(), encoderOptions.getGopOption());
    }

    private static void bind(Spinner spinner, OptionStringList options, String value) {
        List<String> items = options == null || options.getValues() == null
                ? new ArrayList<String>() : new ArrayList<>(options.getValues());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(spinner.getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        if (items.contains(value)) {
            spinner.setSelection(items.indexOf(value));
        }
    }

    private static void show(EditText view, int value, OptionRange range) {
        view.setText(String.valueOf(value));
        view.setHint(range == null ? "" : range.getMin() + "-" + range.getMax());
    }

    /** The stream config with what is on screen written into it (null before the channel's values came). */
    public StreamConfig getEncoderConfig() {
        if (encoderConfig == null || encodeView == null || encodeView.getAdapter() == null) {
            return encoderConfig;
        }
        if (encodeView.getSelectedItem() != null) {
            encoderConfig.setCodec(ChangeUtils.encoderCode((String) encodeView.getSelectedItem()));
        }
        if (resolutionView.getSelectedItem() != null) {
            encoderConfig.setVencSize(ProtocolUtils.getKeyByValue(ProtocolUtils.getResolutionMap(), (String) resolutionView.getSelectedItem()));
        }
        if (rateControlView.getSelectedItem() != null) {
            encoderConfig.setFixBps(ProtocolUtils.getKeyByValue(ProtocolUtils.getBitrateModes(), (String) rateControlView.getSelectedItem()));
        }
        encoderConfig.setFps(toInt(fpsView.getText().toString()));
        encoderConfig.setBps(toInt(bitrateView.getText().toString()));
        encoderConfig.setGop(toInt(gopView.getText().toString()));
        return encoderConfig;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
