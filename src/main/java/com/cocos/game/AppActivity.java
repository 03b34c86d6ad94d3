/*
 * Hosts the game: onCreate hands this activity to the GoogleGame and GooglePayUtils singletons,
 * each activity result goes first to GoogleGame and then to PluginWrapper, and onDestroy tells
 * PluginWrapper before the activity itself is torn down.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cocos.sdkhub.framework.PluginWrapper;

public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleGame.getInstance().init(this);
        GooglePayUtils.getInstance().doInit(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GoogleGame.getInstance().onActivityResult(requestCode, resultCode, data);
        PluginWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        PluginWrapper.onDestroy();
        super.onDestroy();
    }
}
