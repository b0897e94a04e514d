/*
 * Gson binds recordFlags to the key RecordFlags; key matching is case-sensitive, so the
 * capitalised spelling must stay.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * 获得录像存储的配置
 */
public class RecordConfig extends BaseResponse {

  @SerializedName(value = "RecordFlags")
  private String recordFlags;

  public String getRecordFlags() {
    return recordFlags;
  }

  public void setRecordFlags(String recordFlags) {
    this.recordFlags = recordFlags;
  }
}
