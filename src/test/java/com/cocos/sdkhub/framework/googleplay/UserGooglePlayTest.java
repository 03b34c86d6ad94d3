/*
 * Checks UserGooglePlay through the messages it logs under UserWrapper as plugin name, code and
 * message, on a device whose account is Ann, player-1: login goes through the sign-in screen, a
 * plugin made once the account is signed in logs in by itself, and the leaderboard, achievement,
 * logout and revoke calls need that login. Successful score submissions and unlocks log nothing.
 */
package com.cocos.sdkhub.framework.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.cocos.game.AppTestCase;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Hashtable;
import java.util.List;

public class UserGooglePlayTest extends AppTestCase {

    @Before
    public void putAccountOnDevice() {
        GoogleSignIn.setDeviceAccount("player-1", "Ann");
        // These stub collections are static and AppTestCase does not clear them, so each test
        // empties them here.
        LeaderboardsClient.SCORES.clear();
        AchievementsClient.UNLOCKED.clear();
        AchievementsClient.STEPS.clear();
    }

    @Test
    public void loginSignsInThroughTheScreenAndLaterPluginsLogInByThemselves() throws Exception {
        UserGooglePlay user = new UserGooglePlay(activity);
        user.login();
        ShadowActivity.IntentForResult screen = nextScreen();
        // 10001 is the sign-in screen's request code; cancelling it gives code 5, after the
        // earlier code 31.
        assertEquals(10001, screen.requestCode);
        finishScreen(screen, Activity.RESULT_CANCELED, null);
        user.login();
        finishScreen(nextScreen(), Activity.RESULT_OK, new Intent());

        assertEquals("UserGooglePlay 31 not login!", results().get(0));
        assertTrue(results().get(1).startsWith("UserGooglePlay 5 "));
        // Success logs code 2 with the account as JSON, read by cutting off the prefix.
        JSONObject info = new JSONObject(results().get(2).substring("UserGooglePlay 2 ".length()));
        assertEquals("Ann", info.getString("userDisplayName"));
        assertEquals("player-1", info.getString("userPlayerId"));

        // The stub GoogleSignIn keeps the sign-in, so a new plugin logs in during construction
        // without a screen.
        new UserGooglePlay(activity);
        assertEquals("UserGooglePlay 2 auto login success!", results().get(3));
    }

    @Test
    public void logoutAndRevokeForgetTheAccount() {
        UserGooglePlay user = signedIn();
        user.logout();
        user.submitScore(score("board", "10"));
        user = signedIn();
        user.revoke();
        user.showLeaderBoard(score("board", "10"));
        // After revoke the plugin keeps no user state and answers later calls with code 31, as
        // after logout.
        assertNull(user.getUserStateInfo());
        assertEquals(List.of("UserGooglePlay 2 logout success!", "UserGooglePlay 31 not login!",
                "UserGooglePlay 29 revoke success!", "UserGooglePlay 31 not login!"), resultsAfterLogin());
    }

    @Test
    public void logoutAndRevokeThatFailKeepTheAccount() {
        UserGooglePlay user = signedIn();
        // Offline, logout fails with code 5 and revoke with code 30, and the account stays signed
        // in, as the later score shows.
        GoogleSignIn.setOnline(false);
        user.logout();
        user.revoke();
        GoogleSignIn.setOnline(true);
        user.submitScore(score("board", "10"));
        assertEquals(List.of("UserGooglePlay 5 Network error", "UserGooglePlay 30 Network error"), resultsAfterLogin());
        assertEquals(10L, (long) LeaderboardsClient.SCORES.get("board"));
    }

    @Test
    public void submitScoreReachesTheLeaderboardAsALong() {
        UserGooglePlay user = signedIn();
        // The score string is parsed to a long; the tagged submission lands under its own board,
        // and a blank score gives code 32.
        user.submitScore(score("board", "1500"));
        Hashtable<String, String> tagged = score("tagged", "1500");
        tagged.put("scoreTag", "tag");
        user.submitScore(tagged);
        user.submitScore(score("board", " "));
        assertEquals(1500L, (long) LeaderboardsClient.SCORES.get("board"));
        assertEquals(1500L, (long) LeaderboardsClient.SCORES.get("tagged"));
        assertEquals(List.of("UserGooglePlay 32 missing params!"), resultsAfterLogin());
    }

    @Test
    public void showLeaderBoardStartsItsScreen() {
        UserGooglePlay user = signedIn();
        // An empty score does not stop the leaderboard screen; timeSpan reaches the screen's
        // intent as an int.
        Hashtable<String, String> values = score("board", "");
        values.put("timeSpan", "1");
        values.put("collection", "0");
        user.showLeaderBoard(values);
        ShadowActivity.IntentForResult screen = nextScreen();
        // An empty map gives code 32.
        user.showLeaderBoard(new Hashtable<>());
        assertEquals(9004, screen.requestCode);
        assertEquals(1, screen.intent.getIntExtra("timeSpan", -1));
        assertEquals(List.of("UserGooglePlay 24 show loader board success!", "UserGooglePlay 32 missing params!"),
                resultsAfterLogin());
    }

    @Test
    public void achievementsUnlockIncrementAndShowTheirScreen() {
        UserGooglePlay user = signedIn();
        Hashtable<String, String> values = new Hashtable<>();
        values.put("achievement_id", "first-win");
        // Without numSteps the achievement is unlocked; with numSteps it is incremented by that
        // number instead, the same map being reused with a new id.
        user.unlockAchievement(values);
        values.put("achievement_id", "collector");
        values.put("numSteps", "3");
        user.unlockAchievement(values);
        // showAchievements needs no values and starts the screen with request code 9003.
        user.showAchievements(new Hashtable<>());
        assertEquals(9003, nextScreen().requestCode);
        assertTrue(AchievementsClient.UNLOCKED.contains("first-win"));
        assertEquals(3, (int) AchievementsClient.STEPS.get("collector"));
        assertEquals(List.of("UserGooglePlay 26 show achievements success!"), resultsAfterLogin());
    }

    @Test
    public void userInfoAndSupportedFunctions() {
        UserGooglePlay user = signedIn();
        Hashtable<String, String> info = user.getUserInfo();
        assertEquals("Ann", info.get("userDisplayName"));
        assertEquals(info, user.getUserStateInfo());
        // getUserInfo also logs the same map as JSON with code 33.
        assertEquals("UserGooglePlay 33 " + new JSONObject(info), resultsAfterLogin().get(0));
        assertFalse(user.isFunctionSupported("showToolBar"));
        assertFalse(user.isFunctionSupported("hideToolBar"));
        assertFalse(user.isFunctionSupported("setUserInfo"));
        assertTrue(user.isFunctionSupported("login"));
    }

    /** A plugin created after the account signed in, which logs in by itself. */
    private UserGooglePlay signedIn() {
        GoogleSignIn.signInDeviceAccount();
        // The plugin's automatic login logs its own success, which resultsAfterLogin leaves out.
        return new UserGooglePlay(activity);
    }

    private static Hashtable<String, String> score(String leaderboardId, String score) {
        Hashtable<String, String> values = new Hashtable<>();
        values.put("leaderboard_id", leaderboardId);
        values.put("score", score);
        return values;
    }

    private static List<String> results() {
        return logged("UserWrapper");
    }

    /** The results after each plugin's automatic login. */
    private static List<String> resultsAfterLogin() {
        List<String> results = results();
        // removeIf works because logged returns a new list on each call.
        results.removeIf(result -> result.endsWith(" auto login success!"));
        return results;
    }
}
