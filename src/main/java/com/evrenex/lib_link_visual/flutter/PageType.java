/*
 * Two page constants, main (the main screen) and pai.
 */
package com.evrenex.lib_link_visual.flutter;

public enum PageType {
    main, // 主界面
    pai
}
