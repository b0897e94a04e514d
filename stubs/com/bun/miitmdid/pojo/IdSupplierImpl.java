package com.bun.miitmdid.pojo;

import com.bun.miitmdid.interfaces.IdSupplier;

/** Stand-in for the MSA OAID SDK: a plain holder of the ids (stored by the app as JSON). */
public class IdSupplierImpl implements IdSupplier {
    private String OAID;
    private String VAID;
    private String AAID;
    private boolean isSupported;
    private boolean isLimited;

    public IdSupplierImpl() {
    }

    public IdSupplierImpl(String oaid, String vaid, String aaid, boolean supported, boolean limited) {
        this.OAID = oaid;
        this.VAID = vaid;
        this.AAID = aaid;
        this.isSupported = supported;
        this.isLimited = limited;
    }

    @Override
    public boolean isSupported() {
        return isSupported;
    }

    @Override
    public boolean isLimited() {
        return isLimited;
    }

    @Override
    public String getOAID() {
        return OAID;
    }

    @Override
    public String getVAID() {
        return VAID;
    }

    @Override
    public String getAAID() {
        return AAID;
    }
}
