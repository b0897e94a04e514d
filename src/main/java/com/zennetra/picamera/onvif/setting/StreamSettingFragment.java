package com.zennetra.picamera.onvif.setting;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.zennetra.picamera.onvif.bean.videoencoder.OnvifVideoEncoderList;
import com.zennetra.picamera.onvif.bean.videoencoder.OnvifVideoEncoderOptions;
import com.zennetra.picamera.view.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One stream's encoder (main or sub) of a LAN camera: encoding, resolution and rate control picked
 * from what the camera offers, frame rate, bitrate and GOP typed within its ranges. getEncoder
 * gives the encoder with the edits applied.
 */
public class StreamSettingFragment extends Fragment {

    private static final List<String> RATE_CONTROLS = Arrays.asList("CBR", "VBR");

    private OnvifVideoEncoderList.VideoEncoder encoder;
    private OnvifVideoEncoderOptions encoderOptions;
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

    public void setEncoder(OnvifVideoEncoderList.VideoEncoder encoder) {
        this.encoder = encoder;
        refresh();
    }

    public void setEncoderOptions(OnvifVideoEncoderOptions encoderOptions) {
        this.encoderOptions = encoderOptions;
        refresh();
    }

    private void refresh() {
        if (encodeView == null || encoder == null || encoderOptions == null) {
            return;
        }
        bind(encodeView, encoderOptions.getEncodeList(), encoder.getEncode());
        bind(resolutionView, encoderOptions.getResolutionList(), encoder.getWidth() + "x" + encoder.getHeight());
        bind(rateControlView, RATE_CONTROLS, encoder.getRateControl());
        fpsView.setText(String.valueOf(encoder.getFps()));
        fpsView.setHint(encoderOptions.getFpsMin() + "-" + encoderOptions.getFpsMax());
        bitrateView.setText(String.valueOf(encoder.getBitrate()));
        bitrateView.setHint(encoderOptions.getBitrateMin() + "-" + encoderOptions.getBitrateMax());
        gopView.setText(String.valueOf(encoder.getGop()));
        gopView.setHint(encoderOptions.getGopMin() + "-" + encoderOptions.getGopMax());
    }

    private void bind(Spinner spinner, List<String> values, String current) {
        List<String> items = new ArrayList<>(values);
        if (!TextUtils.isEmpty(current) && !items.contains(current)) {
            items.add(0, current);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(spinner.getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(Math.max(0, items.indexOf(current)));
    }

    /**
     * The encoder with what is on screen written into it (null before the camera's values came).
     */
    public OnvifVideoEncoderList.VideoEncoder getEncoder() {
        if (encoder == null || encodeView == null || encodeView.getAdapter() == null) {
            return encoder;
        }
        encoder.setEncode((String) encodeView.getSelectedItem());
        String[] wh = ((String) resolutionView.getSelectedItem()).split("x");
        encoder.setWidth(toInt(wh[0]));
        encoder.setHeight(wh.length > 1 ? toInt(wh[1]) : 0);
        encoder.setRateControl((String) rateControlView.getSelectedItem());
        encoder.setFps(toInt(fpsView.getText().toString()));
        encoder.setBitrate(toInt(bitrateView.getText().toString()));
        encoder.setGop(toInt(gopView.getText().toString()));
        return encoder;
    }

    /**
     * False (with a toast naming the stream) when the encoder is missing or a number is outside
     * the camera's range.
     */
    public boolean checkEncoder(OnvifVideoEncoderList.VideoEncoder encoder, String streamName) {
        if (encoder == null || encoderOptions == null) {
            ToastUtil.show(streamName + ": " + getString(R.string.request_fail));
            return false;
        }
        if (outside(encoder.getFps(), encoderOptions.getFpsMin(), encoderOptions.getFpsMax())
                || outside(encoder.getBitrate(), encoderOptions.getBitrateMin(), encoderOptions.getBitrateMax())
                || outside(encoder.getGop(), encoderOptions.getGopMin(), encoderOptions.getGopMax())) {
            ToastUtil.show(streamName + ": " + getString(R.string.onvif_stream_out_of_range));
            return false;
        }
        return true;
    }

    private static boolean outside(int value, int min, int max) {
        return max > 0 && (value < min || value > max);
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
