package com.zennetra.picamera.tsl;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennetra.picamera.bean.Resolution;
import com.zennetra.picamera.playback.PlaybackInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stream qualities a camera offers, from the specs of its StreamVideoQuality property: a JSON
 * object of value to name ({"0":"Smooth","1":"SD","2":"HD"}), in value order.
 */
public final class ResolutionParser {

    private ResolutionParser() {
    }

    public static List<Resolution> parse(PlaybackInfo info) {
        List<Resolution> list = new ArrayList<>();
        if (info == null || TextUtils.isEmpty(info.getVideoQuality())) {
            return list;
        }
        try {
            JsonElement specs = JsonParser.parseString(info.getVideoQuality());
            if (!specs.isJsonObject()) {
                return list;
            }
            JsonObject object = specs.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : object.entrySet()) {
                int value = Integer.parseInt(e.getKey().trim());
                Resolution resolution = new Resolution(value, e.getValue().getAsString());
                resolution.setValue(value);
                int i = 0;
                while (i < list.size() && list.get(i).getValue() < value) {
                    i++;
                }
                list.add(i, resolution);
            }
        } catch (RuntimeException e) {
            list.clear();
        }
        return list;
    }
}
