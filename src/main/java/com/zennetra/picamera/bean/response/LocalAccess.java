/*
 * Keeps the local access flag as the device's raw string, with a boolean view.
 */
package com.zennetra.picamera.bean.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * 功能： 本地接入服务 <p>
 * 1表示开启 0:表示关闭
 */

public class LocalAccess extends BaseResponse {

  @SerializedName(value = "localaccess")
  private String localAccess;

  public String getLocalAccess() {
    return localAccess;
  }

  /**
   * TextUtils.equals accepts null, so a missing flag, or any value other than exactly "1" such as
   * "01", reads as off.
   */
  public boolean isLocalAccess() {
    return TextUtils.equals("1", localAccess);
  }

  public void setLocalAccess(String localAccess) {
    this.localAccess = localAccess;
  }

  public void setLocalAccess(boolean isOpen) {
    this.localAccess =  (isOpen ? "1" : "0");
  }
}
