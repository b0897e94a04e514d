package com.zennetra.picamera.bean.response.option;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of a device's option list: its name (or type) and its value, which is a list, a
 * range or a nested list depending on the option.
 */
public class OptionItem {
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private String type;
    @SerializedName("value")
    private JsonElement value;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public JsonElement getValue() { return value; }
    public void setValue(JsonElement value) { this.value = value; }
}
