// Stand-in for the SDK Hub framework's PluginWrapper: keeps the plugins' activity callbacks and
// hands the activity's results and destruction on to them.
package com.cocos.sdkhub.framework;

import android.content.Intent;

import com.cocos.sdkhub.framework.ifs.IActivityCallback;

import java.util.ArrayList;
import java.util.List;

public class PluginWrapper {
    private static final List<IActivityCallback> callbacks = new ArrayList<>();

    public static void setActivityCallback(IActivityCallback callback) {
        callbacks.add(callback);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityCallback callback : callbacks) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onDestroy() {
        for (IActivityCallback callback : callbacks) {
            callback.onDestroy();
        }
        callbacks.clear();
    }
}
