/*
 * Shows and edits the encoder settings of one video stream. The activity passes in current values
 * through setVideoEncoder and allowed options through setEncoderOptions; these may arrive before
 * the view exists, so updateVisibility and updateValues do nothing until bindViews sets the views
 * and reruns both. Encoding, resolution and rate control are picked in CommonListActivity and
 * written into the held VideoEncoderOptions in onActivityResult. Fps, bitrate and gop are typed,
 * and collectVideoEncoder writes them into the same object only when asked. Current numbers appear
 * as hints, so an empty field keeps the existing value.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.VideoEncoderOptions;
import com.zennetra.picamera.bean.response.EncoderOptions;
import com.zennetra.picamera.nvrsetting.sky.CommonListActivity;
import com.zennetra.picamera.nvrsetting.util.EncoderValueMapper;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.InputItemView;

import java.util.ArrayList;
import java.util.List;

public class StreamSettingFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = StreamSettingFragment.class.getSimpleName();
    /**
     * Marks a field with no usable number; because it is a real int, typing -9999 counts as empty
     * too.
     */
    private static final int INVALID_VALUE = -9999;
    private CommonSettingItemView2 encodeItem;
    private CommonSettingItemView2 resolutionItem;
    private InputItemView fpsInput;
    private CommonSettingItemView2 rateControlItem;
    private InputItemView maxBitrateInput;
    private InputItemView gopInput;

    private VideoEncoderOptions videoEncoder;
    private EncoderOptions encoderOptions;


    /**
     * Tell apart the three list picker results in onActivityResult.
     */
    private int REQUEST_ENCODE = 1;
    private int REQUEST_RESOLUTION = 2;
    private int REQUEST_RATE_CONTROL = 3;

    /**
     * Each row shows only if the options provide that setting, and numeric rows also show their
     * min to max range; with no options every row is hidden.
     */
    private void updateVisibility() {

        // Views are null until onCreateView, so calls made before then are deferred to bindViews.
        if (encodeItem == null) {
            return;
        }

        if (encoderOptions == null) {
            encodeItem.setVisibility(View.GONE);
            resolutionItem.setVisibility(View.GONE);
            rateControlItem.setVisibility(View.GONE);
            fpsInput.setVisibility(View.GONE);
            maxBitrateInput.setVisibility(View.GONE);
            gopInput.setVisibility(View.GONE);
            return;
        }

        if (encoderOptions.getEncodeOption() != null) {
            encodeItem.setVisibility(View.VISIBLE);
        } else {
            encodeItem.setVisibility(View.GONE);
        }

        if (encoderOptions.getResolutionOption() != null) {
            resolutionItem.setVisibility(View.VISIBLE);
        } else {
            resolutionItem.setVisibility(View.GONE);
        }

        if (encoderOptions.getRateControlOption() != null) {
            rateControlItem.setVisibility(View.VISIBLE);
        } else {
            rateControlItem.setVisibility(View.GONE);
        }

        if (encoderOptions.getFpsOption() != null) {
            fpsInput.setVisibility(View.VISIBLE);
            // The range string takes min first then max; for example an fps option of 1 to 30
            // formats with 1 and 30.
            fpsInput.setRangeText(String.format(getString(R.string.min_max_range),
                    encoderOptions.getFpsOption().getMin(), encoderOptions.getFpsOption().getMax()));
        } else {
            fpsInput.setVisibility(View.GONE);
        }

        if (encoderOptions.getBitrateOption() != null) {
            maxBitrateInput.setVisibility(View.VISIBLE);
            maxBitrateInput.setRangeText(String.format(getString(R.string.min_max_range),
                    encoderOptions.getBitrateOption().getMin(), encoderOptions.getBitrateOption().getMax()));
        } else {
            maxBitrateInput.setVisibility(View.GONE);
        }

        if (encoderOptions.getGopOption() != null) {
            gopInput.setVisibility(View.VISIBLE);
            gopInput.setRangeText(String.format(getString(R.string.min_max_range),
                    encoderOptions.getGopOption().getMin(), encoderOptions.getGopOption().getMax()));
        } else {
            gopInput.setVisibility(View.GONE);
        }
    }

    /**
     * Numbers go into input hints rather than text, so the inputs start empty and
     * collectVideoEncoder leaves each value unchanged unless the user types one.
     */
    private void updateValues() {

        if (encodeItem == null) {
            return;
        }

        if (videoEncoder != null) {
            encodeItem.setOptionText(videoEncoder.getEncode());
            resolutionItem.setOptionText(String.valueOf(videoEncoder.getResolution()));
            fpsInput.setInputHint(String.valueOf(videoEncoder.getFps()));
            // Rate control is stored as a device value and shown through its display text.
            rateControlItem.setOptionText(EncoderValueMapper.toDisplayText(videoEncoder.getRateControl()));
            maxBitrateInput.setInputHint(String.valueOf(videoEncoder.getBitrate()));
            gopInput.setInputHint(String.valueOf(videoEncoder.getGop()));
        } else {
            encodeItem.setOptionText("");
            resolutionItem.setOptionText("");
            fpsInput.setInputHint("");
            rateControlItem.setOptionText("");
            maxBitrateInput.setInputHint("");
            gopInput.setInputHint("");
        }
    }

    /**
     * An empty field returns the sentinel, and text that does not parse, such as 12a, is logged
     * and also returns it; the exception never leaves this method.
     */
    private int parseIntOrInvalid(String value) throws NumberFormatException {
        int number = INVALID_VALUE;

        if (TextUtils.isEmpty(value)) {
            return INVALID_VALUE;
        }

        try {
            number = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Logger.error(TAG, "param is not a number:" + value);
        }
        return number;
    }

    private void bindViews(View view) {
        encodeItem = view.findViewById(R.id.view_video_encode);
        resolutionItem = view.findViewById(R.id.view_resolution);
        fpsInput = view.findViewById(R.id.view_fps);
        rateControlItem = view.findViewById(R.id.view_rate_control);
        maxBitrateInput = view.findViewById(R.id.view_max_bitrate);
        gopInput = view.findViewById(R.id.view_gop);

        // The bitrate and gop inputs get no listener, and an fps tap reaches the default case in
        // onClick and does nothing.
        encodeItem.setOnClickListener(this);
        resolutionItem.setOnClickListener(this);
        fpsInput.setOnClickListener(this);
        rateControlItem.setOnClickListener(this);

        updateVisibility();
        updateValues();
    }

    /**
     * Needs the views bound, so it can only be called after onCreateView.
     */
    public void setItemsEnabled(boolean enable) {
        encodeItem.setEnabled(enable);
        resolutionItem.setEnabled(enable);
        fpsInput.setEnabled(enable);
        rateControlItem.setEnabled(enable);
        maxBitrateInput.setEnabled(enable);
        gopInput.setEnabled(enable);
    }

    /**
     * The log line reads from the argument, so a null value must not be passed.
     */
    public void setVideoEncoder(VideoEncoderOptions videoEncoder) {
        this.videoEncoder = videoEncoder;
        updateValues();
        Logger.debug(TAG, "videoEncoder:gop:" + videoEncoder.getGop() + ", fps:" + videoEncoder.getFps() + ", bitrate:" + videoEncoder.getBitrate());
    }

    public void setEncoderOptions(EncoderOptions encoderOptions) {
        this.encoderOptions = encoderOptions;
        updateVisibility();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG, "onActivityResult:" + requestCode + ", " + resultCode);
        // A cancelled picker or a result without data leaves everything as it was.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String result = data.getStringExtra("extra_result");
            Logger.debug(TAG, "onActivityResult:" + result);
            if (requestCode == REQUEST_ENCODE) {
                videoEncoder.setEncode(result);
                encodeItem.setOptionText(result);

                // The choice is also sent through the activity to both fragments, so this fragment
                // sets its own encoding a second time through setEncodeValue.
                FragmentActivity activity = getActivity();
                if (activity instanceof SettingVideoEncoderActivity) {
                    ((SettingVideoEncoderActivity) activity).setVideoSource(result);
                }
            } else if (requestCode == REQUEST_RESOLUTION) {
                videoEncoder.setResolution(result);
                resolutionItem.setOptionText(result);
            } else if (requestCode == REQUEST_RATE_CONTROL) {
                // The picker shows display texts, so the result is mapped back to the device value
                // before it is stored.
                videoEncoder.setRateControl(EncoderValueMapper.toValue(result));
                rateControlItem.setOptionText(result);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int requestCode = 0;
        String title = "";
        String value = "";
        List<String> options = null;
        switch (view.getId()) {
            case R.id.view_video_encode:
                title = encodeItem.getMainTitle();
                value = encodeItem.getOptionText();
                requestCode = REQUEST_ENCODE;
                options = encoderOptions.getEncodeOption().getValues();
                break;
            case R.id.view_resolution:
                title = resolutionItem.getMainTitle();
                value = resolutionItem.getOptionText();
                requestCode = REQUEST_RESOLUTION;
                options = encoderOptions.getResolutionOption().getValues();
                break;
            case R.id.view_rate_control:
                // Rate control needs display texts in the list, so it starts the picker here
                // itself instead of through the shared call below.
                List<String> displayOptions = new ArrayList<>();
                for (String s: encoderOptions.getRateControlOption().getValues()) {
                    displayOptions.add(EncoderValueMapper.toDisplayText(s));
                }
                CommonListActivity.startForResult(this, rateControlItem.getMainTitle(), rateControlItem.getOptionText(), displayOptions, REQUEST_RATE_CONTROL);
                return;
            default:
                return;
        }

        CommonListActivity.startForResult(this, title, value, options, requestCode);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stream_setting, container, false);
        bindViews(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        encodeItem.requestFocus();
    }

    /**
     * Needs both the held encoder value and the bound views; called from the activity's
     * setVideoSource.
     */
    public void setEncodeValue(String encodeValue) {
        videoEncoder.setEncode(encodeValue);
        encodeItem.setOptionText(encodeValue);
    }

    public EncoderOptions getEncoderOptions() {
        return encoderOptions;
    }

    /**
     * Changes and returns the held object, not a copy, so the activity's array sees the same
     * edits. A field changes only when its input parses, for example a gop field holding 50 sets
     * gop to 50 while an empty one keeps the old value, and inputs not yet created are skipped.
     */
    public VideoEncoderOptions collectVideoEncoder() {
        if (videoEncoder == null) {
            return null;
        }
        if (gopInput != null) {
            int n = parseIntOrInvalid(gopInput.getInputText());
            if (n != INVALID_VALUE) {
                videoEncoder.setGop(n);
            }
        }
        if (fpsInput != null) {
            int n = parseIntOrInvalid(fpsInput.getInputText());
            if (n != INVALID_VALUE) {
                videoEncoder.setFps(n);
            }
        }
        if (maxBitrateInput != null) {
            int n = parseIntOrInvalid(maxBitrateInput.getInputText());
            if (n != INVALID_VALUE) {
                videoEncoder.setBitrate(n);
            }
        }

        return videoEncoder;
    }
}
