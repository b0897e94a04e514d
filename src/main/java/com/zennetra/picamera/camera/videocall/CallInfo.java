/*
 * Holds one call record that arrives as JSON in a push payload. Gson maps it through the
 * SerializedName keys onto plain fields, which have getters and setters. Each field starts as null
 * and stays null when its key is missing from the JSON. Callers must therefore check a value
 * before they unbox callType or contactsUserId, or parse a time string.
 */
package com.zennetra.picamera.camera.videocall;

import com.google.gson.annotations.SerializedName;

public class CallInfo {
    /**
     * Key of the calling device. VideoCallUIActivity uses a payload only when this is non-empty,
     * and then takes it as the device name.
     */
    @SerializedName("deviceKey")
    private String deviceKey = null;

    @SerializedName("productKey")
    private String productKey = null;

    @SerializedName("callStartTime")
    private String callStartTime = null;
    /**
     * Times are stored as strings. The activity parses callEndTime with Long.valueOf and compares
     * it with System.currentTimeMillis, so it is read as epoch milliseconds.
     */
    @SerializedName("callEndTime")
    private String callEndTime = null;
    /**
     * Boxed, so a missing key leaves null instead of 0.
     */
    @SerializedName("callType")
    private Integer callType = null;

    /**
     * Boxed for the same reason; a missing key leaves null and not 0L.
     */
    @SerializedName("contactsUserId")
    private Long contactsUserId = null;
    @SerializedName("contactsNickname")
    private String contactsNickname = null;
    @SerializedName("contactsPhone")
    private String contactsPhone = null;
    @SerializedName("contactsImage")
    private String contactsImage = null;

    @SerializedName("iotId")
    private String iotId = null;

    public String getIotId()
    {
        return iotId;
    }

    public void setIotId(String iotId)
    {
        this.iotId = iotId;
    }

    public String getCallEndTime()
    {
        return callEndTime;
    }

    public String getCallStartTime()
    {
        return callStartTime;
    }

    public Integer getCallType()
    {
        return callType;
    }

    public String getContactsImage()
    {
        return contactsImage;
    }

    public String getContactsNickname()
    {
        return contactsNickname;
    }

    public String getContactsPhone()
    {
        return contactsPhone;
    }

    public Long getContactsUserId()
    {
        return contactsUserId;
    }

    public String getDeviceKey()
    {
        return deviceKey;
    }

    public String getProductKey()
    {
        return productKey;
    }

    public void setCallEndTime(String callEndTime)
    {
        this.callEndTime = callEndTime;
    }

    public void setCallStartTime(String callStartTime)
    {
        this.callStartTime = callStartTime;
    }

    public void setCallType(Integer callType)
    {
        this.callType = callType;
    }

    public void setContactsImage(String contactsImage)
    {
        this.contactsImage = contactsImage;
    }

    public void setContactsNickname(String contactsNickname)
    {
        this.contactsNickname = contactsNickname;
    }

    public void setContactsPhone(String contactsPhone)
    {
        this.contactsPhone = contactsPhone;
    }

    public void setContactsUserId(Long contactsUserId)
    {
        this.contactsUserId = contactsUserId;
    }

    public void setDeviceKey(String deviceKey)
    {
        this.deviceKey = deviceKey;
    }

    public void setProductKey(String productKey)
    {
        this.productKey = productKey;
    }
}
