/*
 * Holds a response whose JSON "data" object Gson reads into a string map, and turns such a map
 * into an AbilityInfo. createFromMap delegates to fillFromMap with no target, so a fresh
 * AbilityInfo is built. fillFromMap puts model and version into their own fields and copies the
 * other non-empty entries, trimmed, into the target's ability map.
 */
package com.zennetra.picamera.iotdevice.ability;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.skyhttp.BaseResponse;

import java.util.Map;

public class AbilityResponseInfo extends BaseResponse {
    private static final String TAG = "SkyAbilityResponseInfo";

    @SerializedName("data")
    private Map<String, String> abilityMap;

    public Map<String, String> getAbilityMap() {
        return abilityMap;
    }

    public void setAbilityMap(Map<String, String> abilityMap) {
        this.abilityMap = abilityMap;
    }

    @Override
    public String toString() {
        // Appends to the base class's text, so a map {a=1} adds ", abilityMap{ size: 1, a=1}".
        StringBuilder sb = new StringBuilder(super.toString());
        if(abilityMap != null) {
            sb.append(", abilityMap{ size: ").append(abilityMap.size());
            for(Map.Entry<String, String> entry : abilityMap.entrySet() ) {
                sb.append(", ").append(entry.getKey()).append("=").append(entry.getValue());
            }
            sb.append("}");
        } else {
            sb.append(", abilityMap: null");
        }

        return sb.toString();
    }

    public static AbilityInfo createFromMap(Map<String, String> map) {
        return fillFromMap(null, map);
    }

    public static AbilityInfo fillFromMap(AbilityInfo dest, Map<String, String> map) {
        if(dest == null) {
            dest = new AbilityInfo();
        }
        // A null or empty map leaves the target untouched and still returns it, or returns a blank
        // AbilityInfo when no target was passed.
        if(map == null || map.isEmpty()) {
            Logger.w(TAG, "updateDeviceAbilityInfo, abilityMap is empty, return");
            return dest;
        }

        dest.setModel(map.get("model"));
        dest.setVersion(map.get("version"));

        // model and version were already copied above, so they are skipped here and never land in
        // the ability map.
        for(Map.Entry<String, String> entry : map.entrySet()) {
            if(TextUtils.equals("version", entry.getKey())
                    || TextUtils.equals("model", entry.getKey())) {
                continue;
            }
            String value = entry.getValue();
            if(TextUtils.isEmpty(value)) {
                Logger.w(TAG, "create DeviceAbilityInfo failed. '" + entry.getKey() + "' is empty");
                continue;
            }
            // Trimming comes after the emptiness check, so a value made only of spaces is stored
            // as an empty string.
            value = value.trim();
            dest.getAbilityMap().put(entry.getKey(), value);
        }

        return dest;

    }

}
