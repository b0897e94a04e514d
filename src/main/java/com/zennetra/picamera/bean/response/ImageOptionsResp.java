/*
 * Holds the raw image option items Gson reads from the JSON key image; the list is null when that
 * key is absent.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.response.option.OptionItem;

import java.util.List;

/**
 * image参数，
 */
public class ImageOptionsResp extends BaseResponse {

  @SerializedName("image")
  private List<OptionItem> images;

  public List<OptionItem> getImages() {
    return images;
  }

  public void setImages(List<OptionItem> images) {
    this.images = images;
  }
}
