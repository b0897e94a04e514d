package com.bun.miitmdid.interfaces;

/** Stand-in for the MSA OAID SDK (not served by any registry): the phone's advertising ids. */
public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    String getOAID();

    String getVAID();

    String getAAID();
}
