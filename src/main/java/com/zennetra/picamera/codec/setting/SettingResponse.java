package com.zennetra.picamera.codec.setting;

import com.zennetra.picamera.codec.jcp.JcpParser;

import java.util.Map;

/**
 * A device's reply to a setting command. JCP replies are text: a status line "[Success]" or
 * "[Error]message", then the body of "key=value" parameters (records of a list separated by '#').
 * Text without a status line is a body on its own (one record of a list).
 */
public class SettingResponse {
    public static final String SUCCESS = "[Success]";
    public static final String ERROR = "[Error]";

    private boolean success;
    private boolean hasStatus;
    private String message;
    private String raw;
    private Map<String, String> params;

    public SettingResponse() {
        this("");
    }

    public SettingResponse(String text) {
        JcpParser.read(this, text == null ? "" : text);
    }

    /** True when the device says it does not support the command. */
    public static boolean isUnsupportedResponse(String text) {
        if (text == null) {
            return false;
        }
        String t = text.toLowerCase();
        return t.contains("not support") || t.contains("unsupport") || t.contains("no support");
    }

    public boolean isSuccess() { return success; }
    public boolean isOk() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public boolean hasStatus() { return hasStatus; }
    public void setHasStatus(boolean hasStatus) { this.hasStatus = hasStatus; }
    public String getMessage() { return message; }
    public String getErrorMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    /** The body: the text after the status line. */
    public String getRaw() { return raw; }
    public String getBody() { return raw; }
    public String getRawString() { return raw; }
    public String getRawData() { return raw; }
    public String getContent() { return raw; }
    public void setContent(String raw) { setRaw(raw); }
    public void setRawText(String raw) { setRaw(raw); }
    public boolean isSettingSuccess() { return success; }
    public void setRaw(String raw) {
        this.raw = raw;
        this.params = null;
    }
    public Map<String, String> getParams() {
        if (params == null) {
            params = JcpParser.parseParams(raw);
        }
        return params;
    }
    public Map<String, String> getParamMap() { return getParams(); }
    public boolean isUnsupported() { return !success && isUnsupportedResponse(message); }
    public boolean isNotSupported() { return isUnsupported(); }

    @Override
    public String toString() {
        return (hasStatus ? (success ? SUCCESS : ERROR + (message == null ? "" : message)) : "") + raw;
    }
}
