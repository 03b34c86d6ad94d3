// Stand-in for the SDK Hub framework's PluginHelper: debug logging.
package com.cocos.sdkhub.framework;

import android.util.Log;

public class PluginHelper {
    public static void logD(String tag, String msg) {
        Log.d(tag, msg);
    }
}
