// Stand-in for the Cocos engine's JavaScript bridge: no JavaScript engine runs here, so the script
// that would reach the game is logged under this class's name, where a run reads it.
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    public static void evalString(String script) {
        Log.i("CocosJavascriptJavaBridge", script);
    }
}
