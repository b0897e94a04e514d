/*
 * Adds the dn_list array of strings to the shared reply fields; the list is null, not empty, when
 * the reply lacks that key.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DnListResponse extends BaseResponse {

    @SerializedName("dn_list")
    private List<String> dnList;

    public List<String> getDnList() {
        return dnList;
    }

    public void setDnList(List<String> dnList) {
        this.dnList = dnList;
    }
}
