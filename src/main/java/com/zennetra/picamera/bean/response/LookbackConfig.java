/*
 * Gson fills lookbackUrl from the key lookbackurl; it stays null when the response lacks that key.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * 回看服务url <p>
 */
public class LookbackConfig extends BaseResponse {

  @SerializedName(value = "lookbackurl")
  private String lookbackUrl;

  public String getLookbackUrl() {
    return lookbackUrl;
  }

  public void setLookbackUrl(String lookbackUrl) {
    this.lookbackUrl = lookbackUrl;
  }
}
