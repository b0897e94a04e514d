/*
 * Holds the audio parameters a device reports, filled by Gson from the JSON keys bound through
 * @SerializedName, on top of the shared fields inherited from BaseResponse. The input and output
 * settings and the encoding arrive as strings, while the microphone and speaker switches and
 * volumes arrive as ints. Callers read them through the getters and can change them through the
 * setters.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * 获得音频的参数
 */
public class AudioConfig extends BaseResponse {

  /**
   * The input and output values and their flags are kept as raw strings, so any number they carry
   * must be parsed by the caller.
   */
  @SerializedName(value = "audioin")
  private String audioIn;
  @SerializedName(value = "audioinflag")
  private String audioInFlag;
  @SerializedName(value = "audioout")
  private String audioOut;
  @SerializedName(value = "audiooutflag")
  private String audioOutFlag;
  @SerializedName(value = "encode")
  private String encode;
  @SerializedName(value = "encode_ext")
  private String encodeExt;
  /**
   * When a key is missing from the JSON, Gson leaves these int fields at 0, which cannot be told
   * apart from an explicit 0 sent by the device.
   */
  @SerializedName(value = "micswitch")
  private int micSwitch;
  @SerializedName(value = "micvolume")
  private int micVolume;
  @SerializedName(value = "speakerswitch")
  private int speakerSwitch;
  @SerializedName(value = "speakervolume")
  private int speakerVolume;

  public String getAudioIn() {
    return audioIn;
  }

  public String getAudioInFlag() {
    return audioInFlag;
  }

  public String getAudioOut() {
    return audioOut;
  }

  public String getAudioOutFlag() {
    return audioOutFlag;
  }

  public String getEncode() {
    return encode;
  }

  public String getEncodeExt() {
    return encodeExt;
  }

  public int getMicSwitch() {
    return micSwitch;
  }

  public int getMicVolume() {
    return micVolume;
  }

  public int getSpeakerSwitch() {
    return speakerSwitch;
  }

  public int getSpeakerVolume() {
    return speakerVolume;
  }

  public void setAudioIn(String audioIn) {
    this.audioIn = audioIn;
  }

  public void setAudioInFlag(String audioInFlag) {
    this.audioInFlag = audioInFlag;
  }

  public void setAudioOut(String audioOut) {
    this.audioOut = audioOut;
  }

  public void setAudioOutFlag(String audioOutFlag) {
    this.audioOutFlag = audioOutFlag;
  }

  public void setEncode(String encode) {
    this.encode = encode;
  }

  public void setEncodeExt(String encodeExt) {
    this.encodeExt = encodeExt;
  }

  public void setMicSwitch(int micSwitch) {
    this.micSwitch = micSwitch;
  }

  public void setMicVolume(int micVolume) {
    this.micVolume = micVolume;
  }

  public void setSpeakerSwitch(int speakerSwitch) {
    this.speakerSwitch = speakerSwitch;
  }

  public void setSpeakerVolume(int speakerVolume) {
    this.speakerVolume = speakerVolume;
  }
}
