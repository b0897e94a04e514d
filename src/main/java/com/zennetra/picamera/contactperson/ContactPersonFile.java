/*
 * Gson-mapped pair of a file name and an object URL, bound to the JSON keys "fileName" and
 * "objectUrl", with plain getters and setters and no other logic.
 */
package com.zennetra.picamera.contactperson;

import com.google.gson.annotations.SerializedName;

public class ContactPersonFile {

    @SerializedName("fileName")
    private String fileName;
    @SerializedName("objectUrl")
    private String objectUrl;


    public String getFileName() {
        return fileName;
    }

    public String getObjectUrl() {
        return objectUrl;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setObjectUrl(String objectUrl) {
        this.objectUrl = objectUrl;
    }
}
