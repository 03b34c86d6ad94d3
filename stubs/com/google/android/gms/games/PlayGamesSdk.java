// Stand-in for Play Games' PlayGamesSdk: the stand-in services need no set-up.
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {
    public static void initialize(Context context) {
    }
}
