package com.anythink.core.api;

/** Stand-in for the TopOn ad SDK: a download confirmation request. */
public class ATNetworkConfirmInfo {
}
