package com.zennetra.picamera.ad;

/**
 * What a tapped banner does: its action type and the address it opens.
 * Types: 2 opens the page in the app, 3 opens the cloud market, 5 opens the page in the browser;
 * any other type only records the tap.
 */
public interface BannerAction {
    int ACTION_WEB_PAGE = 2;
    int ACTION_CLOUD_MARKET = 3;
    int ACTION_BROWSER = 5;

    int getActionType();

    String getJumpUrl();
}
