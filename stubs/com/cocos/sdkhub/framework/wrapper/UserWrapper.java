// Stand-in for the SDK Hub framework's UserWrapper: logs each result (plugin id, code, message)
// where the game, or a run, reads it.
package com.cocos.sdkhub.framework.wrapper;

import android.util.Log;

import com.cocos.sdkhub.framework.ifs.InterfaceUser;

public class UserWrapper {
    public static void onUserResult(InterfaceUser plugin, int code, String msg) {
        Log.i("UserWrapper", plugin.getPluginId() + " " + code + " " + msg);
    }
}
