package com.zennetra.picamera.onvif.bean;

import android.text.TextUtils;

/**
 * A device seen on the LAN. Two devices are the same when their addresses are.
 */
public class BaseDevice {

    protected String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return TextUtils.equals(address, ((BaseDevice) o).address);
    }

    @Override
    public int hashCode() {
        return address != null ? address.hashCode() : 0;
    }
}
