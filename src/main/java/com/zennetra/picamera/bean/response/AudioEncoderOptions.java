/*
 * Turns a list of typed option items into audio encoder choices. The constructor walks the items
 * and converts the value of the one typed "encode" from a JSON array into an OptionStringList.
 * encodeOption stays null when the list is null or empty, when no item is typed "encode", or when
 * that item's value is not a JSON array.
 */
package com.zennetra.picamera.bean.response;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.response.option.OptionItem;
import com.zennetra.picamera.bean.response.option.OptionRange;
import com.zennetra.picamera.bean.response.option.OptionStringList;

import java.util.ArrayList;
import java.util.List;

public class AudioEncoderOptions {
    private static final String TAG = "AudioEncoderOptions";
    private static final String SEPARATOR = ",";
    private OptionStringList encodeOption;

    public AudioEncoderOptions(List<OptionItem> optionItems){
        if(optionItems == null || optionItems.isEmpty()){
            Logger.warn(TAG, "OriginalEncoderOption invalid");
            return;
        }

        // Each item needs a non-null type, because switching on a null String throws
        // NullPointerException. If two items are typed "encode", the later one overwrites the
        // earlier.
        for (OptionItem optionItem : optionItems) {
            switch (optionItem.getType()){
                case "encode":
                    this.encodeOption = parseOptionList(optionItem.getValue());
                    break;
            }
        }
    }

    /**
     * Keeps only primitive elements, read as strings, so ["a", 8, {}] gives ["a", "8"]. A value
     * that is not an array returns null rather than an empty list.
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
     * Skips null and empty parts and trims the rest, so {" a", "", "b "} gives ["a", "b"]. A
     * whitespace-only part such as " " is kept, as an empty string after trimming. A null or
     * zero-length array returns null.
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
     * Reads each bound with getAsShort, so values must fit in a short (-32768 to 32767). A missing
     * key leaves that bound at the OptionRange default, and a value that is not an object returns
     * null.
     */
    private OptionRange parseRange(JsonElement jsonElement) {
        if (jsonElement == null || !jsonElement.isJsonObject()) {
            Logger.error(TAG, "invalid jsonElement:" + jsonElement);
            return null;
        }

        OptionRange range = new OptionRange();
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (jsonObject.get("min") != null) {
            range.setMin(jsonObject.get("min").getAsShort());
        }
        if (jsonObject.get("max") != null) {
            range.setMax(jsonObject.get("max").getAsShort());
        }
        return range;
    }

    // Expects exactly two numbers; the smaller becomes min, the larger max.
    private OptionRange parseRangeArray(String[] array) {
        if (array == null || array.length != 2) {
            Logger.error(TAG, "invalid array:" + array);
            return null;
        }
        OptionRange range = null;
        try {
            // Parts are not trimmed, so "5, 30" fails on " 30": the NumberFormatException is
            // logged and null is returned. "30,5" gives min 5 and max 30.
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

    public OptionStringList getEncodeOption() {
        return encodeOption;
    }

    public void setEncodeOption(OptionStringList encodeOption) {
        this.encodeOption = encodeOption;
    }
}
