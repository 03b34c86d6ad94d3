// Stand-in for Play Games' GamesClient: no pop-ups are shown here.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    public void setViewForPopups(View view) {
    }
}
