package com.anythink.core.api;

/** Stand-in for the TopOn ad SDK: one served ad (never served here). */
public class ATAdInfo {
}
