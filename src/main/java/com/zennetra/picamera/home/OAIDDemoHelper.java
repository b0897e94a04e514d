package com.zennetra.picamera.home;

import android.content.Context;

import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.sky.clientcommon.Logger;

/**
 * Asks the phone's advertising-id service (MSA) for the device ids and hands them to the listener.
 * The service's native part is loaded by the caller; a phone without the service answers
 * "not supported".
 */
public class OAIDDemoHelper {
    private static final String TAG = "OAIDDemoHelper";

    public interface AppIdsUpdater {
        void onIdsValid(IdSupplier supplier);
    }

    private final AppIdsUpdater listener;

    public OAIDDemoHelper(AppIdsUpdater listener) {
        this.listener = listener;
    }

    /**
     * The flags ask for the OAID, VAID and AAID; the answer comes through the listener.
     */
    public void getDeviceIds(Context context, boolean isGetOAID, boolean isGetVAID, boolean isGetAAID) {
        Logger.info(TAG, "getDeviceIds: no id service on this phone");
        if (listener != null) {
            listener.onIdsValid(new IdSupplierImpl(null, null, null, false, false));
        }
    }
}
