/*
 * Builds the video encoder choices a camera offers, from either of two sources. The P2P
 * constructor splits six comma-separated strings. Encode, resolution and rate control become
 * OptionStringLists; fps, bitrate and gop become OptionRanges made from exactly two numbers. The
 * VideoSpec constructor walks typed option items instead, parsing JSON arrays into lists and
 * min/max objects into ranges. Any field whose source is missing or malformed stays null, so each
 * getter may return null.
 */
package com.zennetra.picamera.bean.response;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.P2PVideoEncoderOptions;
import com.zennetra.picamera.bean.response.option.OptionItem;
import com.zennetra.picamera.bean.response.option.OptionRange;
import com.zennetra.picamera.bean.response.option.OptionStringList;

import java.util.ArrayList;
import java.util.List;

public class VideoEncoderOptions {
    private static final String TAG = "VideoEncoderOptions";
    private static final String SEPARATOR = ",";

    private OptionStringList encodeOption;
    private OptionStringList resolutionOption;
    private OptionStringList rateControlOption;
    private OptionRange fpsOption;
    private OptionRange bitrateOption;
    private OptionRange gopOption;

    /**
     * split is called directly on each getter's result, so all six must be non-null strings. For
     * example, encode "H264,H265" gives [H264, H265] and fps "25,5" gives min 5 and max 25.
     */
    public VideoEncoderOptions(P2PVideoEncoderOptions p2PVideoEncoderOptions){
        if(p2PVideoEncoderOptions == null){
            Logger.warn(TAG, "p2PVideoEncoderOptions invalid");
            return;
        }

        // String.split drops trailing empty parts, so "a,b," gives two parts. A string of only
        // commas gives a zero-length array, for which toOptionList returns null.
        this.encodeOption = toOptionList(p2PVideoEncoderOptions.getEncode().split(SEPARATOR));
        this.resolutionOption = toOptionList(p2PVideoEncoderOptions.getResolution().split(SEPARATOR));
        this.rateControlOption = toOptionList(p2PVideoEncoderOptions.getRateControl().split(SEPARATOR));
        this.fpsOption = parseRangeArray(p2PVideoEncoderOptions.getFps().split(SEPARATOR));
        this.bitrateOption = parseRangeArray(p2PVideoEncoderOptions.getBitrate().split(SEPARATOR));
        this.gopOption = parseRangeArray(p2PVideoEncoderOptions.getGop().split(SEPARATOR));
    }

    /**
     * Unknown item types are ignored, and for a repeated type the later item wins. An item with a
     * null type throws NullPointerException from the switch.
     */
    public VideoEncoderOptions(VideoSpecs.VideoSpec videoSpec){
        if(videoSpec == null || videoSpec.getSpecs() == null || videoSpec.getSpecs().isEmpty()){
            Logger.warn(TAG, "OriginalEncoderOption invalid");
            return;
        }

        for (OptionItem optionItem : videoSpec.getSpecs()) {
            switch (optionItem.getType()){
                case "encode":
                    this.encodeOption = parseOptionList(optionItem.getValue());
                    break;
                case "resolution":
                    this.resolutionOption = parseOptionList(optionItem.getValue());
                    break;
                case "ratecontrol":
                    this.rateControlOption = parseOptionList(optionItem.getValue());
                    break;
                case "fps":
                    this.fpsOption = parseRange(optionItem.getValue());
                    break;
                case "bitrate":
                    this.bitrateOption = parseRange(optionItem.getValue());
                    break;
                case "gop":
                    this.gopOption = parseRange(optionItem.getValue());
                    break;
            }
        }
    }

    /**
     * Keeps only primitive array elements, read as strings, so ["a", 8, {}] gives ["a", "8"]. A
     * value that is not an array returns null.
     */
    private OptionStringList parseOptionList(JsonElement jsonElement) {
        if (jsonElement == null || !jsonElement.isJsonArray()) {
            Logger.error(TAG, "invalid jsonElement:" + jsonElement);
            return null;
        }

        OptionStringList optionList = new OptionStringList();
        JsonArray jsonArray = jsonElement.getAsJsonArray();
        List<String> strings = new ArrayList<>();
        for (JsonElement element : jsonArray) {
            if (!element.isJsonPrimitive()) {
                continue;
            }
            strings.add(element.getAsString());
        }
        optionList.setValues(strings);
        return optionList;
    }

    /**
     * Skips null and empty parts and trims the rest, so {" 720p", ""} gives ["720p"].
     * "".split(",") gives {""}, which yields an empty list rather than null.
     */
    private OptionStringList toOptionList(String[] array) {
        if (array == null || array.length <= 0) {
            Logger.error(TAG, "invalid array:" + array);
            return null;
        }
        List<String> strings = new ArrayList<>();
        OptionStringList optionList = new OptionStringList();
        for(String item : array){
           if(TextUtils.isEmpty(item)){
               continue;
           }
            strings.add(item.trim());
        }
        optionList.setValues(strings);
        return optionList;
    }

    /**
     * Reads min and max as ints. A missing key leaves that bound at the OptionRange default.
     */
    private OptionRange parseRange(JsonElement jsonElement) {
        if (jsonElement == null || !jsonElement.isJsonObject()) {
            Logger.error(TAG, "invalid jsonElement:" + jsonElement);
            return null;
        }

        OptionRange range = new OptionRange();
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        // getAsInt accepts a string such as "30". Non-numeric text throws NumberFormatException,
        // which this method does not catch, so it propagates out of the constructor.
        if (jsonObject.get("min") != null) {
            range.setMin(jsonObject.get("min").getAsInt());
        }
        if (jsonObject.get("max") != null) {
            range.setMax(jsonObject.get("max").getAsInt());
        }
        return range;
    }

    // Expects exactly two numbers; the smaller becomes min, the larger max.
    private OptionRange parseRangeArray(String[] array) {
        // "1,2,3" and "5" both have the wrong length and return null. The log line prints the
        // array reference, not its contents.
        if (array == null || array.length != 2) {
            Logger.error(TAG, "invalid array:" + array);
            return null;
        }
        OptionRange range = null;
        try {
            // Parts are not trimmed, so "5, 30" fails on " 30": the exception is logged and null
            // is returned.
            int left = Integer.valueOf(array[0]);
            int right = Integer.valueOf(array[1]);
            range = new OptionRange();
            range.setMin(Math.min(left, right));
            range.setMax(Math.max(left, right));
        } catch (NumberFormatException e) {
            Logger.error(TAG, "NumberFormatException:" + e.toString());
            e.printStackTrace();
        }

        return range;
    }

    public OptionRange getBitrateOption() {
        return bitrateOption;
    }

    public OptionStringList getEncodeOption() {
        return encodeOption;
    }

    public OptionRange getFpsOption() {
        return fpsOption;
    }

    public OptionRange getGopOption() {
        return gopOption;
    }

    public OptionStringList getRateControlOption() {
        return rateControlOption;
    }

    public OptionStringList getResolutionOption() {
        return resolutionOption;
    }

    public void setBitrateOption(OptionRange bitrateOption) {
        this.bitrateOption = bitrateOption;
    }

    public void setEncodeOption(OptionStringList encodeOption) {
        this.encodeOption = encodeOption;
    }

    public void setFpsOption(OptionRange fpsOption) {
        this.fpsOption = fpsOption;
    }

    public void setGopOption(OptionRange gopOption) {
        this.gopOption = gopOption;
    }

    public void setRateControlOption(OptionStringList rateControlOption) {
        this.rateControlOption = rateControlOption;
    }

    public void setResolutionOption(OptionStringList resolutionOption) {
        this.resolutionOption = resolutionOption;
    }
}
