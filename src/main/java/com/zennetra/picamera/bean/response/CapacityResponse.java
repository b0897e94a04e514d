/*
 * Adds a capacity value to the shared reply fields, kept as a raw Gson JsonElement so callers must
 * check its shape before reading it; it is null when the key is absent.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class CapacityResponse extends BaseResponse {

    @SerializedName("capacity")
    private JsonElement capacity;

    public JsonElement getCapacity() {
        return capacity;
    }

    public void setCapacity(JsonElement capacity) {
        this.capacity = capacity;
    }
}
