// Stand-in for Play Games' LeaderboardsClient: submitted scores are kept in SCORES, by leaderboard
// id, where a run reads them; the leaderboard screen is an intent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    public static final Map<String, Long> SCORES = new HashMap<>();

    public void submitScore(String leaderboardId, long score) {
        // Each submit overwrites the last, even with a lower score, unlike Play Games, which keeps
        // the player's best.
        SCORES.put(leaderboardId, score);
    }

    public void submitScore(String leaderboardId, long score, String scoreTag) {
        submitScore(leaderboardId, score);
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Task.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                .putExtra("leaderboardId", leaderboardId));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId, int timeSpan) {
        return Task.forResult(getLeaderboardIntent(leaderboardId).getResult().putExtra("timeSpan", timeSpan));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId, int timeSpan, int collection) {
        return Task.forResult(getLeaderboardIntent(leaderboardId, timeSpan).getResult()
                .putExtra("collection", collection));
    }
}
