/*
 * Mutable generic holder for a response: a numeric code, a message, a success flag and a payload
 * of type T. Each field has a plain getter and setter with no checks, and no field is given a
 * value at construction.
 */
package com.zennetra.picamera.capability;

/**
 * Response entity.
 */
public class RxResponse<T> {

    /**
     * code.
     */
    private int code;

    /**
     * message.
     */
    private String message;

    /**
     * success.
     */
    private boolean success;

    /**
     * data.
     */
    private T data;

    /**
     * @return code.
     */
    public int getCode() {
        return code;
    }

    /**
     * @return data.
     */
    public T getData() {
        return data;
    }

    /**
     * @return message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return success.
     */
    public boolean isSuccess() {
        return success;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        // Builds text from code, message and success only, leaving the data payload out.
        return "code: " + code + ", message: " + message + ", success: " + success;
    }
}
