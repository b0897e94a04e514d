package com.anythink.splashad.api;

/** Stand-in for the TopOn ad SDK: how a splash ad ended. */
public class ATSplashAdExtraInfo {
}
