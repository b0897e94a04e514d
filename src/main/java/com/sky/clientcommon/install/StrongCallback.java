package com.sky.clientcommon.install;

/** An InstallCallback that InstallManager holds strongly, so it is called even with no other reference to it. */
public interface StrongCallback extends InstallCallback {
}
