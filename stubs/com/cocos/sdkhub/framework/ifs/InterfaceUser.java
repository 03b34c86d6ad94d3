// Stand-in for the SDK Hub framework's user plugin interface.
package com.cocos.sdkhub.framework.ifs;

import java.util.Hashtable;

public interface InterfaceUser {
    void login();

    void logout();

    void revoke();

    void submitScore(Hashtable<String, String> info);

    void showLeaderBoard(Hashtable<String, String> info);

    void unlockAchievement(Hashtable<String, String> info);

    void showAchievements(Hashtable<String, String> info);

    void showToolBar(int place);

    void hideToolBar();

    void setUserInfo(Hashtable<String, String> info);

    Hashtable<String, String> getUserInfo();

    boolean isFunctionSupported(String functionName);

    String getPluginId();

    String getSDKVersion();

    String getPluginVersion();

    String getPluginName();
}
