/*
 * Callbacks that let login logic check its screen, get a Context, report success and navigate.
 */
package com.zennetra.picamera;

import android.content.Context;

public interface LoginView {
    boolean isDestroyed();

    Context getContext();

    void onLoginSuccess();

    void gotoLoginPage();

    void setSkipToCamera(boolean skipToCamera);

    void gotoHomePage(boolean skipToCamera);
}
