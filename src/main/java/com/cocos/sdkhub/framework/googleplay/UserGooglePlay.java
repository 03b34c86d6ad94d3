/*
 * Connects a game to Google Play Games for sign-in, the player profile, leaderboards and
 * achievements, and reports outcomes to UserWrapper as a numeric code plus a message. The
 * constructor builds a games sign-in client and tries a silent login from the last signed-in
 * account. login() instead starts the sign-in activity, whose result returns through
 * onActivityResult to handleSignInResult. Both paths store googleSignInAccount, fetch the current
 * Player and flatten it into userInfo through parseUserInfo. The score, leaderboard and
 * achievement methods report code 31 when no account is stored, and logout and revoke clear the
 * account, player and user info after they succeed.
 */
package com.cocos.sdkhub.framework.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cocos.sdkhub.framework.PluginHelper;
import com.cocos.sdkhub.framework.PluginWrapper;
import com.cocos.sdkhub.framework.ifs.IActivityCallback;
import com.cocos.sdkhub.framework.ifs.InterfaceUser;
import com.cocos.sdkhub.framework.wrapper.UserWrapper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Objects;

import org.json.JSONObject;

public class UserGooglePlay implements InterfaceUser, IActivityCallback {

    private static final String LOG_TAG = "UserGooglePlay";
    private static final String PLUGIN_ID = "UserGooglePlay";
    private static final String PLUGIN_NAME = "Google Play Services";

    private static final String SDK_VERSION = "auth19.0.0_games21.0.0";
    private static final String PLUGIN_VERSION = "1.0.0_" + SDK_VERSION;

    // Google Sign In Code
    private static final int GOOGLE_SIGN_IN_CODE = 10001;

    /**
     * Codes 29 to 33 are named. Inline codes are 2 for login or logout success, 5 for failures, 24
     * and 25 for the leaderboard screen shown or failed, and 26 and 27 for the achievements screen
     * shown or failed.
     */
    public static final int ACTION_RET_REVOKE_SUCCESS = 29;
    public static final int ACTION_RET_REVOKE_FAIL = 30;
    public static final int ACTION_RET_NOT_LOGIN = 31;
    public static final int ACTION_RET_MISSING_PARAM = 32;
    public static final int ACTION_RET_GET_USER_INFO = 33;
    // show leader board
    private static final int RC_LEADERBOARD_UI = 9004;
    // show achievements
    private static final int RC_ACHIEVEMENT_UI = 9003;

    /**
     * Must be an Activity, because sign-in, the task listeners and the leaderboard and achievement
     * screens cast it.
     */
    private final Context context;

    // google signIn client
    private GoogleSignInClient googleSignInClient;
    // google signIn account
    private GoogleSignInAccount googleSignInAccount;
    // user
    private Player curPlayer;
    // user info
    private Hashtable<String, String> userInfo = null;

    /**
     * The not-login result is reported synchronously from inside the constructor, while the player
     * lookup result arrives later from its task listeners.
     */
    public UserGooglePlay(Context context) {
        this.context = context;

        PluginWrapper.setActivityCallback(this);

        GoogleSignInOptions googleSignInOptions =
            new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                    .build();
        googleSignInClient = GoogleSignIn.getClient(context, googleSignInOptions);

        googleSignInAccount =
                GoogleSignIn.getLastSignedInAccount(context);

        // Silent login goes on only when the cached account already grants the games scopes;
        // otherwise code 31 is reported and no player is fetched.
        if (GoogleSignIn.hasPermissions(googleSignInAccount, googleSignInOptions.getScopeArray())) {
            Games.getPlayersClient(context, googleSignInAccount)
                    .getCurrentPlayer()
                    .addOnSuccessListener(player -> {
                        curPlayer = player;

                        parseUserInfo();

                        // parseUserInfo leaves userInfo null when the player info cannot be read.
                        if (userInfo != null) {
                            // Auto login sends a plain message with code 2, whereas
                            // handleSignInResult sends the user info JSON with the same code.
                            actionResult(2, "auto login success!");
                        } else {
                            actionResult(5, "user info is empty!");
                        }
                    })
                    .addOnFailureListener(e -> actionResult(5, e.getLocalizedMessage()));
        } else {
            actionResult(ACTION_RET_NOT_LOGIN, "not login!");
        }
    }

    @Override
    public void login() {
        LogD("login() invoked!");
        // The chosen account comes back asynchronously through onActivityResult, tagged with
        // GOOGLE_SIGN_IN_CODE.
        startActivityForResult(googleSignInClient.getSignInIntent(), GOOGLE_SIGN_IN_CODE);
    }

    @Override
    public void logout() {
        LogD("logout() invoked!");
        if (googleSignInClient == null) {
            return;
        }

        // Fields are cleared only after sign-out succeeds, so a failed sign-out reports code 5 and
        // keeps the stored account, player and user info.
        googleSignInClient.signOut()
                .addOnSuccessListener((Activity) context, unused -> {
                    actionResult(2, "logout success!");
                    userInfo = null;
                    curPlayer = null;
                    googleSignInAccount = null;
                })
                .addOnFailureListener((Activity) context, e -> actionResult(5, e.getLocalizedMessage()));
    }

    @Override
    public void revoke() {
        LogD("revoke() invoked!");
        // Also withdraws the granted access. Success reports 29 and failure 30, and the stored
        // state is cleared only on success.
        googleSignInClient.revokeAccess()
                .addOnSuccessListener((Activity) context, unused -> {
                    actionResult(ACTION_RET_REVOKE_SUCCESS, "revoke success!");
                    userInfo = null;
                    curPlayer = null;
                    googleSignInAccount = null;
                })
                .addOnFailureListener((Activity) context, e -> actionResult(ACTION_RET_REVOKE_FAIL, e.getLocalizedMessage()));
    }

    @Override
    public void submitScore(Hashtable<String, String> hashtable) {
        LogD("submitScore(\"" + hashtable.toString() + "\") invoked!");
        if (googleSignInAccount == null) {
            actionResult(ACTION_RET_NOT_LOGIN, "not login!");
            return;
        }

        String leaderboardId = hashtable.get("leaderboard_id");
        String score = hashtable.get("score");
        String scoreTag = hashtable.get("scoreTag");

        // leaderboard_id and score are required. score must parse as a long: "1500" works, while
        // text such as "1.5" makes Long.parseLong throw. The submit is not awaited and reports no
        // result.
        if (stringIsEmpty(leaderboardId) || stringIsEmpty(score)) {
            actionResult(ACTION_RET_MISSING_PARAM, "missing params!");
            return;
        }

        // A blank scoreTag selects the untagged overload; otherwise the tag is sent along with the
        // score.
        if (stringIsEmpty(scoreTag)) {
            Games.getLeaderboardsClient(context, googleSignInAccount)
                    .submitScore(leaderboardId, Long.parseLong(score));
        } else {
            Games.getLeaderboardsClient(context, googleSignInAccount)
                    .submitScore(leaderboardId, Long.parseLong(score), scoreTag);
        }
    }

    @Override
    public void showLeaderBoard(Hashtable<String, String> hashtable) {
        LogD("showLeaderBoard(\"" + hashtable.toString() + "\") invoked!");
        if (googleSignInAccount == null) {
            actionResult(ACTION_RET_NOT_LOGIN, "not login!");
            return;
        }

        String leaderboardId = hashtable.get("leaderboard_id");
        if (stringIsEmpty(leaderboardId)) {
            actionResult(ACTION_RET_MISSING_PARAM, "missing params!");
            return;
        }

        Task<Intent> intentTask;
        LeaderboardsClient leaderboardsClient =
                Games.getLeaderboardsClient(context, googleSignInAccount);

        String timeSpanStr = hashtable.get("timeSpan");
        String collectionStr = hashtable.get("collection");
        // timeSpan picks the overload, and collection is read only when timeSpan is present. For
        // example, {timeSpan: "1"} uses the two-argument form, while a collection without timeSpan
        // is ignored. Both values must parse as ints.
        if (!stringIsEmpty(timeSpanStr)) {
            if (!stringIsEmpty(collectionStr)) {
                intentTask =
                        leaderboardsClient.getLeaderboardIntent(
                                leaderboardId,
                                Integer.parseInt(timeSpanStr),
                                Integer.parseInt(collectionStr));
            } else {
                intentTask =
                        leaderboardsClient.getLeaderboardIntent(
                                leaderboardId,
                                Integer.parseInt(timeSpanStr));
            }
        } else {
            intentTask =
                    leaderboardsClient.getLeaderboardIntent(leaderboardId);
        }

        // Code 24 is sent before the screen opens. The RC_LEADERBOARD_UI result is not handled in
        // onActivityResult.
        intentTask.addOnSuccessListener((Activity) context, intent -> {
            actionResult(24, "show loader board success!");
            startActivityForResult(intent, RC_LEADERBOARD_UI);
        }).addOnFailureListener((Activity) context, e -> actionResult(25, e.getLocalizedMessage()));
    }

    @Override
    public void unlockAchievement(Hashtable<String, String> hashtable) {
        LogD("unlockAchievement(\"" + hashtable.toString() + "\") invoked!");
        if (googleSignInAccount == null) {
            actionResult(ACTION_RET_NOT_LOGIN, "not login!");
            return;
        }

        String achievementId = hashtable.get("achievement_id");
        String numSteps = hashtable.get("numSteps");

        if (stringIsEmpty(achievementId)) {
            actionResult(ACTION_RET_MISSING_PARAM, "missing params!");
            return;
        }

        // Without numSteps the achievement is unlocked outright. With numSteps, it is parsed as an
        // int and added to an incremental achievement, so "3" adds three steps. Neither call is
        // awaited or reported.
        if (stringIsEmpty(numSteps)) {
            Games.getAchievementsClient(context, googleSignInAccount)
                    .unlock(achievementId);
        } else {
            Games.getAchievementsClient(context, googleSignInAccount)
                    .increment(achievementId, Integer.parseInt(numSteps));
        }
    }

    @Override
    public void showAchievements(Hashtable<String, String> hashtable) {
        LogD("showAchievements(\"" + hashtable.toString() + "\") invoked!");
        if (googleSignInAccount == null) {
            actionResult(ACTION_RET_NOT_LOGIN, "not login!");
            return;
        }

        // These listeners are added without the activity argument, unlike the leaderboard path, so
        // they are not tied to the activity's lifecycle.
        Games.getAchievementsClient(context, googleSignInAccount)
                .getAchievementsIntent()
                .addOnSuccessListener(intent -> {
                    actionResult(26, "show achievements success!");
                    startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                })
                .addOnFailureListener(e -> actionResult(27, e.getLocalizedMessage()));
    }

    @Override
    public void showToolBar(int i) {
        LogD("showToolBar() not support!");
    }

    @Override
    public void hideToolBar() {
        LogD("hideToolBar() not support!");
    }

    @Override
    public void setUserInfo(Hashtable<String, String> hashtable) {
        LogD("setUserInfo() not support!");
    }

    @Override
    public Hashtable<String, String> getUserInfo() {
        LogD("getUserInfo() invoked!");
        // Returns null until a player has been fetched by auto login or sign-in.
        if (curPlayer == null) {
            return null;
        }

        // Builds userInfo on demand when it is missing, for example after logout followed by a
        // fresh player fetch.
        if (userInfo == null) {
            parseUserInfo();
        }

        if (userInfo == null) {
            return null;
        }

        // Each successful call both returns the table and sends its JSON form as code 33, so every
        // query also fires a callback.
        actionResult(ACTION_RET_GET_USER_INFO, new JSONObject(userInfo).toString());

        return userInfo;
    }

    public Hashtable<String, String> getUserStateInfo() {
        LogD("getUserStateInfo() invoked!");
        // Unlike getUserInfo, this neither builds userInfo nor reports anything. It gates only on
        // the account, so it can return null while signed in if the player lookup has not
        // finished.
        if (googleSignInAccount == null) {
            return null;
        }
        return userInfo;
    }

    /**
     * Hashtable rejects null values, so a missing title, image URL or player info is kept as an
     * empty string. Should reading the player still throw, the catch leaves userInfo as it was.
     */
    private void parseUserInfo() {
        if (curPlayer == null) {
            return;
        }
        try {
            Hashtable<String, String> hashtable = new Hashtable<>();
            hashtable.put("userDisplayName", curPlayer.getDisplayName());
            hashtable.put("userName", curPlayer.getName());
            hashtable.put("userPlayerId", curPlayer.getPlayerId());
            hashtable.put("userTitle", Objects.toString(curPlayer.getTitle(), ""));
            hashtable.put("userRetrievedTimestamp", String.valueOf(curPlayer.getRetrievedTimestamp()));
            hashtable.put("userBannerImageLandscapeUri", Objects.toString(curPlayer.getBannerImageLandscapeUrl(), ""));
            hashtable.put("userBannerImagePortraitUri", Objects.toString(curPlayer.getBannerImagePortraitUrl(), ""));
            hashtable.put("userIconImageUri", Objects.toString(curPlayer.getIconImageUrl(), ""));
            hashtable.put("userHiResImageUri", Objects.toString(curPlayer.getHiResImageUrl(), ""));
            hashtable.put("userCurrentPlayerInfo", Objects.toString(curPlayer.getCurrentPlayerInfo(), ""));
            hashtable.put("userRelationshipInfo", Objects.toString(curPlayer.getRelationshipInfo(), ""));
            // Assigned only after every put succeeds, so a failure part-way through never
            // publishes a partial table.
            userInfo = hashtable;
        } catch (Exception ignore) {
        }
    }

    //////////////////////////////////// Delegate Function ////////////////////////////////

    @Override
    public boolean isFunctionSupported(String functionName) {
        LogD("isFunctionSupported(\"" + functionName + "\") invoked!");
        // 此方法不支持
        if ("showToolBar".equals(functionName)) {
            return false;
        }

        // 此方法不支持
        if ("hideToolBar".equals(functionName)) {
            return false;
        }

        // 此方法不支持
        if ("setUserInfo".equals(functionName)) {
            return false;
        }

        // 存在才返回true
        Method[] methods = getClass().getDeclaredMethods();
        // Matches declared methods by name, private ones included, so a name such as parseUserInfo
        // also returns true.
        for (Method method : methods) {
            if (method.getName().equals(functionName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getPluginId() {
        LogD("getPluginId() invoked!");
        return PLUGIN_ID;
    }

    @Override
    public String getSDKVersion() {
        LogD("getSDKVersion() invoked!");
        return SDK_VERSION;
    }

    @Override
    public String getPluginVersion() {
        LogD("getPluginVersion() invoked!");
        return PLUGIN_VERSION;
    }

    @Override
    public String getPluginName() {
        LogD("getPluginName() invoked!");
        return PLUGIN_NAME;
    }

    private boolean stringIsEmpty(String str) {
        if (str == null)
            return true;
        return "".equals(str.trim());
    }

    /**
     * Throws ClassCastException if context is not an Activity.
     */
    private void startActivityForResult(Intent intent, int code) {
        ((Activity) context).startActivityForResult(intent, code);
    }

    private void actionResult(int retCode, String msg) {
        LogD("actionResult(" + retCode + ", \"" + msg + "\")");
        UserWrapper.onUserResult(this, retCode, msg);
    }

    protected void LogD(String msg) {
        PluginHelper.logD(LOG_TAG, msg);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the sign-in request is handled; results from the leaderboard and achievement
        // screens are ignored.
        if (requestCode == GOOGLE_SIGN_IN_CODE) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRestart() {
    }

    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            // getResult throws when the sign-in task did not succeed, and the catch reports that
            // as code 5 with the exception message.
            googleSignInAccount = task.getResult();

            // Lets Play Games draw its own popups over this activity's window.
            Games.getGamesClient(context, googleSignInAccount)
                    .setViewForPopups(((Activity) context).getWindow().getDecorView());

            Games.getPlayersClient(context, googleSignInAccount)
                    .getCurrentPlayer()
                    .addOnSuccessListener(player -> {
                        curPlayer = player;

                        parseUserInfo();

                        if (userInfo != null) {
                            // On success the message is the JSON form of userInfo, not a fixed
                            // text.
                            actionResult(2, new JSONObject(userInfo).toString());
                        } else {
                            actionResult(5, "user info is empty!");
                        }
                    })
                    .addOnFailureListener(e -> {
                        actionResult(5, e.getLocalizedMessage());
                    });
        } catch (Exception e) {
            LogD(e.getMessage());
            actionResult(5, e.getLocalizedMessage());
        }
    }
}
