/*
 * Holds the current and initial access passwords the device returns, both as plain Strings bound
 * by Gson alongside BaseResponse's fields.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * 获得访问密码的参数
 */
public class PasswordConfig extends BaseResponse {

  @SerializedName(value = "password")
  private String password;//密码

  @SerializedName(value = "initialpassword")
  private String initialPassword;//初始密码

  /**
   * Either getter returns null when its key was missing from the response.
   */
  public String getInitialPassword() {
    return initialPassword;
  }

  public String getPassword() {
    return password;
  }

  public void setInitialPassword(String initialPassword) {
    this.initialPassword = initialPassword;
  }

  public void setPassword(String password) {
    this.password = password;
  }
}
