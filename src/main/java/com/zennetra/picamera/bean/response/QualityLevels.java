/*
 * Holds four int levels read from the short JSON keys hd, md, vgr and vgl, on top of whatever
 * BaseResponse carries. A key missing from the payload leaves its level at 0, which a caller
 * cannot tell apart from a reported 0.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;

public class QualityLevels extends BaseResponse{

    @SerializedName("hd")
    private int hdLevel;
    @SerializedName("md")
    private int mdLevel;
    @SerializedName("vgr")
    private int vgrLevel;
    @SerializedName("vgl")
    private int vglLevel;

    public int getHdLevel() {
        return hdLevel;
    }

    public int getMdLevel() {
        return mdLevel;
    }

    public int getVglLevel() {
        return vglLevel;
    }

    public int getVgrLevel() {
        return vgrLevel;
    }

    public void setHdLevel(int hdLevel) {
        this.hdLevel = hdLevel;
    }

    public void setMdLevel(int mdLevel) {
        this.mdLevel = mdLevel;
    }

    public void setVglLevel(int vglLevel) {
        this.vglLevel = vglLevel;
    }

    public void setVgrLevel(int vgrLevel) {
        this.vgrLevel = vgrLevel;
    }
}
