// Stand-in for the SDK Hub framework's activity callback interface.
package com.cocos.sdkhub.framework.ifs;

import android.content.Intent;

public interface IActivityCallback {
    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    void onPause();

    void onResume();

    void onStop();

    void onRestart();
}
