// Stand-in for the SDK Hub framework's FeeWrapper: logs each result (plugin id, code, message) where
// the game, or a run, reads it.
package com.cocos.sdkhub.framework.wrapper;

import android.util.Log;

import com.cocos.sdkhub.framework.ifs.InterfaceFee;

public class FeeWrapper {
    public static void onFeeResult(InterfaceFee plugin, int code, String msg) {
        Log.i("FeeWrapper", plugin.getPluginId() + " " + code + " " + msg);
    }
}
