package com.zennetra.picamera.home.tabmessage;

/**
 * A list row that hands out the item it shows, so decorations can group rows by their data.
 */
public interface ViewDataFetcher<T> {
    T getViewData();
}
