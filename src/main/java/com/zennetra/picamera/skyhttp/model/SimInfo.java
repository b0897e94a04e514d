package com.zennetra.picamera.skyhttp.model;

/**
 * One SIM card of a 4G camera as the cloud lists it: its slot index, ICCID, state key and whether
 * it is the card in use (1). The state label is the text shown for the state key.
 */
public class SimInfo {

    private int simIndex;
    private String iccid;
    private String simStateKey;
    private int selected;
    private transient String stateLabel;

    public int getSimIndex() {
        return simIndex;
    }

    public String getIccid() {
        return iccid;
    }

    public String getSimStateKey() {
        return simStateKey;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public String getStateLabel() {
        return stateLabel;
    }

    public void setStateLabel(String stateLabel) {
        this.stateLabel = stateLabel;
    }
}
