/* Stand-in for the Aliyun IoT app framework: the base Application class. */
package com.aliyun.iot.aep.sdk.framework;

import android.app.Application;

public class AApplication extends Application {
}
