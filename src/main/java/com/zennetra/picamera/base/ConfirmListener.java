package com.zennetra.picamera.base;

/**
 * The two outcomes of a confirmation prompt: confirm or cancel.
 */
public interface ConfirmListener {
    void onConfirm();

    void onCancel();
}
