/*
 * Holds one push message as Gson maps it from JSON: each @SerializedName gives the JSON key for a
 * field, the nested ButtonInfo and ImageButton2 types hold the entries of the two button lists,
 * and the getters and setters only read and write fields. No method checks or converts a value, so
 * keys missing from the JSON leave Java defaults: null for strings and lists, 0 for the int and
 * long fields.
 */
package com.zennetra.picamera.push.message;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Field names differ from the JSON keys they bind to, for example name reads messageName and
 * imgSize reads imgWidthAndHight, so renaming a Java field leaves parsing unchanged while editing
 * a key string changes which JSON property fills it.
 */
public class PushMessage {
    /**
     * 消息名称
     */
    @SerializedName("messageName")
    private String name;
    /**
     * 消息类型
     */
    @SerializedName("messageType")
    private int type;

    /**
     * Entry of the imgButtons list, holding an int button type and the URL to open, read from
     * imgButtonType and jumpAroundUrl.
     */
    public static class ImageButton2 {
        @SerializedName("imgButtonType")
        private int imgButtonType;

        /**
         * Uses the same JSON key, jumpAroundUrl, as ButtonInfo.jumpUrl.
         */
        @SerializedName("jumpAroundUrl")
        private String jumpUrl;

        public int getImgButtonType() {
            return imgButtonType;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public void setImgButtonType(int imgButtonType) {
            this.imgButtonType = imgButtonType;
        }

        public void setJumpUrl(String jumpUrl) {
            this.jumpUrl = jumpUrl;
        }
    }

    /**
     * Entry of the buttonSetUps list; its getters are named getButtonText, getButtonType and
     * getButtonId rather than after the fields text, type and id.
     */
    public static class ButtonInfo {

        /**
         * Values that type may hold; nothing here checks that a parsed buttonType is one of them,
         * so any int from the JSON is kept as it is.
         */
        public static final int TYPE_BUTTON_1 = 1;
        public static final int TYPE_BUTTON_2 = 2;
        public static final int TYPE_BUTTON_3 = 3;
        public static final int TYPE_BUTTON_4 = 4;
        public static final int TYPE_BUTTON_5 = 5;

        @SerializedName("buttonText")
        private String text;

        @SerializedName("buttonType")
        private int type;

        @SerializedName("jumpAroundUrl")
        private String jumpUrl;

        @SerializedName("buttonId")
        private String id;

        /**
         * Kept as raw strings, one per platform; nothing in this class parses their content.
         */
        @SerializedName("androidParameters")
        private String androidParameters;

        @SerializedName("iosParameters")
        private String iosParameters;

        public String getAndroidParameters() {
            return androidParameters;
        }

        public String getButtonId() {
            return id;
        }

        public String getButtonText() {
            return text;
        }

        public int getButtonType() {
            return type;
        }

        public String getIosParameters() {
            return iosParameters;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public void setAndroidParameters(String androidParameters) {
            this.androidParameters = androidParameters;
        }

        public void setButtonId(String id) {
            this.id = id;
        }

        public void setButtonText(String text) {
            this.text = text;
        }

        public void setButtonType(int type) {
            this.type = type;
        }

        public void setIosParameters(String iosParameters) {
            this.iosParameters = iosParameters;
        }

        public void setJumpUrl(String jumpUrl) {
            this.jumpUrl = jumpUrl;
        }
    }
    /**
     * 消息体
     */
    @SerializedName("messageBody")
    private String body;
    /**
     * 消息描述
     */
    @SerializedName("messageDescribe")
    private String describe;
    /**
     * 消息标题
     */
    @SerializedName("messageTitle")
    private String title;
    /**
     * 消息文本内容
     */
    @SerializedName("messageText")
    private String text;
    /**
     * 触发事件类型
     */
    @SerializedName("selectTheTriggerEventType")
    private int triggerEventType;

    /**
     * 按钮事件信息
     */
    @SerializedName("buttonSetUps")
    private List<ButtonInfo> buttonSetUps;

    /**
     * 消息时效
     */
    @SerializedName("messageExpireTime")
    private long expireTime;

    /**
     * 消息创建时间
     */
    @SerializedName("messageCreateTime")
    private long createTime;

    /**
     * Parsed from the imgButtons key; null when the key is absent and an empty list when the JSON
     * array is empty.
     */
    @SerializedName("imgButtons")
    private List<ImageButton2> imgButtons;

    /**
     * 图片大小
     */
    @SerializedName("imgWidthAndHight")
    private String imgSize;

    /**
     * 文件名
     */
    @SerializedName("fileName")
    private String fileName;

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this message.
     */
    public List<ButtonInfo> getButtonSetUps() {
        return buttonSetUps;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Expiry and creation times are plain long values taken from the JSON as they are; no unit is
     * fixed here, and they read 0 when the key was absent.
     */
    public long getExpireTime() {
        return expireTime;
    }

    public String getFileName() {
        return fileName;
    }

    public List<ImageButton2> getImgButtons() {
        return imgButtons;
    }

    /**
     * Width and height arrive together in one string that this class does not split.
     */
    public String getImgSize() {
        return imgSize;
    }

    public String getBody() {
        return body;
    }

    public String getDescribe() {
        return describe;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getTriggerEventType() {
        return triggerEventType;
    }

    public void setButtonSetUps(List<ButtonInfo> buttonSetUps) {
        this.buttonSetUps = buttonSetUps;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setImgButtons(List<ImageButton2> imgButtons) {
        this.imgButtons = imgButtons;
    }

    public void setImgSize(String imgSize) {
        this.imgSize = imgSize;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTriggerEventType(int triggerEventType) {
        this.triggerEventType = triggerEventType;
    }

}
