/*
 * Turns a generic list of named image options, such as the one ImageOptionsResp holds, into six
 * typed OptionRange fields. The constructor walks the list once, matches each item's name against
 * fixed strings and passes its JSON value to parseRange, which builds a range from optional min
 * and max entries. Unknown names are logged and skipped. A field whose name never appears, or
 * whose value fails to parse, stays null, so callers must null-check each getter.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.response.option.OptionItem;
import com.zennetra.picamera.bean.response.option.OptionRange;

import java.util.List;

/**
 * 亮度范围 <p>
 * 对比度范围 <p>
 * 饱和度范围 <p>
 * 锐度范围 <p>
 * 图像翻转范围 <p>
 * 白平衡模式 <p>
 */
public class ImageOptions {

  private static final String TAG = "j";

  private OptionRange brightness;              //亮度范围

  private OptionRange contrast;                //对比度范围

  private OptionRange flip;                    //图像翻转范围

  private OptionRange saturation;              //饱和度范围

  private OptionRange sharpness;               //锐度范围

  private OptionRange whiteBalance;            //白平衡模式


  /**
   * A null or empty list only logs a warning and returns, leaving all six ranges null. If a name
   * appears twice, the later item overwrites the earlier one, even with null when its value fails
   * to parse. A null item name makes the string switch throw NullPointerException.
   */
  public ImageOptions(List<OptionItem> list) {
    if (list == null || list.isEmpty()) {
      Logger.warn(TAG, "BaseOptionItem list invalid");
      return;
    }
    for (OptionItem item : list) {
      switch (item.getName()) {
        case "brightness":
          setBrightness(parseRange(item.getValue()));
          break;
        case "contrast":
          setContrast(parseRange(item.getValue()));
          break;
        case "saturation":
          setSaturation(parseRange(item.getValue()));
          break;
        case "sharpness":
          setSharpness(parseRange(item.getValue()));
          break;
        case "flip":
          setFlip(parseRange(item.getValue()));
          break;
        case "whitebalance":
          setWhiteBalance(parseRange(item.getValue()));
          break;
        default:
          Logger.warn(TAG, "GetImageOptions: unhandle option name:" + item.getName());
      }
    }
  }


  /**
   * Returns null for a missing or non-object value. Otherwise min and max are each set only when
   * present, so {"min":0} gives a range with min 0 and max left unset; present values are read
   * with getAsShort.
   */
  private OptionRange parseRange(JsonElement jsonElement) {
    if (jsonElement == null || !jsonElement.isJsonObject()) {
      Logger.error(TAG, "invalid jsonElement:" + jsonElement);
      return null;
    }
    OptionRange range = new OptionRange();
    JsonObject obj = jsonElement.getAsJsonObject();
    if (obj.get("min") != null) {
      range.setMin(obj.get("min").getAsShort());
    }
    if (obj.get("max") != null) {
      range.setMax(obj.get("max").getAsShort());
    }
    return range;
  }

  public OptionRange getBrightness() {
    return brightness;
  }

  public OptionRange getContrast() {
    return contrast;
  }

  public OptionRange getFlip() {
    return flip;
  }

  public OptionRange getSaturation() {
    return saturation;
  }

  public OptionRange getSharpness() {
    return sharpness;
  }

  public OptionRange getWhiteBalance() {
    return whiteBalance;
  }

  public void setBrightness(OptionRange brightness) {
    this.brightness = brightness;
  }

  public void setContrast(OptionRange contrast) {
    this.contrast = contrast;
  }

  public void setFlip(OptionRange flip) {
    this.flip = flip;
  }

  public void setSaturation(OptionRange saturation) {
    this.saturation = saturation;
  }

  public void setSharpness(OptionRange sharpness) {
    this.sharpness = sharpness;
  }

  public void setWhiteBalance(OptionRange whiteBalance) {
    this.whiteBalance = whiteBalance;
  }
}
